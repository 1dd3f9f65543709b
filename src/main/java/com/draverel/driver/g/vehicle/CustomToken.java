package com.draverel.driver.g.vehicle;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.x1;

public class CustomToken extends RealmObject implements x1 {

    @Expose
    @SerializedName("customToken")
    private String customToken;

    /**
     * Realm context is injected only when this is a proxy subclass. An object made with new skips
     * it.
     */
    public CustomToken() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Returns the stored token field, which y assigns.
     */
    @Override
    public String p() {
        return customToken;
    }

    @Override
    public void y(String customToken) {
        this.customToken = customToken;
    }

}
