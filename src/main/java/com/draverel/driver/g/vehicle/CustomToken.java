/*
 * A single-field Realm model holding a token string that Gson maps to the JSON key customToken.
 */
package com.draverel.driver.g.vehicle;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class CustomToken extends RealmObject {

    @Expose
    @SerializedName("customToken")
    private String customToken;

    /**
     * Realm requires this public no-argument constructor.
     */
    public CustomToken() {
    }

    /**
     * Returns the stored token field, which realmSet$customToken assigns.
     */
    public String realmGet$customToken() {
        return customToken;
    }

    public void realmSet$customToken(String customToken) {
        this.customToken = customToken;
    }

}
