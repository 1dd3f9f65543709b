package com.draverel.driver.api.session;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.l2;

/**
 * Persisted by Realm and parsed by Gson.
 */
public class SessionToken extends RealmObject implements l2{

    @Expose
    @SerializedName("fnToken")
    private String fnToken;


    /**
     * Goes through c5() rather than reading the field directly.
     */
    public String getFnToken() {
        return c5();
    }

    @Override
    public void Z2(String fnToken) {
        this.fnToken = fnToken;
    }

    @Override
    public String c5() {
        return fnToken;
    }
}
