package com.draverel.driver.api.session;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * Persisted by Realm and parsed by Gson.
 */
public class SessionToken extends RealmObject{

    @Expose
    @SerializedName("fnToken")
    private String fnToken;


    /**
     * Goes through c5() rather than reading the field directly.
     */
    public String getFnToken() {
        return c5();
    }

    public void Z2(String fnToken) {
        this.fnToken = fnToken;
    }

    public String c5() {
        return fnToken;
    }
}
