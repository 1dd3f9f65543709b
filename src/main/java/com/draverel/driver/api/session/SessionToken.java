/*
 * Persists the session's fnToken as a Realm object once Gson has filled it from the "fnToken" key.
 * WithdrawalRequest sends a value back under that same key name.
 */
package com.draverel.driver.api.session;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class SessionToken extends RealmObject{

    @Expose
    @SerializedName("fnToken")
    private String fnToken;


    /**
     * Goes through realmGet$fnToken() rather than reading the field directly.
     */
    public String getFnToken() {
        return realmGet$fnToken();
    }

    public void realmSet$fnToken(String fnToken) {
        this.fnToken = fnToken;
    }

    public String realmGet$fnToken() {
        return fnToken;
    }
}
