/*
 * Describes a currency record, parsed by Gson and stored in Realm, with its id, type, name and
 * precision. Transaction and Withdrawal both hold one of these in their currency field.
 */
package com.draverel.driver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class PaymentProvider extends RealmObject {
    @Expose
    @SerializedName("_id")
    private String providerId;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("precision")
    private Double precision;

    public PaymentProvider() {
    }

    /**
     * Returns the name through its realm accessor, so it also works on a Realm-managed instance.
     * It is null if the JSON had no "name".
     */
    public String getDisplayName() {
        return realmGet$name();
    }

    public String realmGet$providerId() {
        return providerId;
    }

    public void realmSet$providerId(String providerId) {
        this.providerId = providerId;
    }

    public void realmSet$precision(Double precision) {
        this.precision = precision;
    }

    public Double realmGet$precision() {
        return precision;
    }

    public String realmGet$type() {
        return type;
    }

    public void realmSet$type(String type) {
        this.type = type;
    }

    public void realmSet$name(String name) {
        this.name = name;
    }

    public String realmGet$name() {
        return name;
    }

}
