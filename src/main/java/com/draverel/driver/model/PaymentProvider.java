package com.draverel.driver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * Currency descriptor stored in Realm. Transaction and Withdrawal both store it in their
 * "currency" field.
 */
public class PaymentProvider extends RealmObject {
    /**
     * The JSON "_id" is stored as providerId.
     */
    @Expose
    @SerializedName("_id")
    private String providerId;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * Parsed as Double, so a whole-number JSON value also reads in.
     */
    @Expose
    @SerializedName("precision")
    private Double precision;

    public PaymentProvider() {
    }

    /**
     * Returns the "name" value unchanged. It is null if the JSON had none.
     */
    public String getDisplayName() {
        return h();
    }

    public String a() {
        return providerId;
    }

    public void b(String providerId) {
        this.providerId = providerId;
    }

    public void C0(Double precision) {
        this.precision = precision;
    }

    public Double I1() {
        return precision;
    }

    public String L4() {
        return type;
    }

    public void F0(String type) {
        this.type = type;
    }

    public void g(String name) {
        this.name = name;
    }

    public String h() {
        return name;
    }

}
