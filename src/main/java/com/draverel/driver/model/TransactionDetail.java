package com.draverel.driver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.x2;

/**
 * Holds only the ride id linked to a transaction.
 */
public class TransactionDetail extends RealmObject implements x2 {

    @Expose
    @SerializedName("ride")
    private String ride;


    public TransactionDetail() {
    }

    @Override
    public void J(String ride) {
        this.ride = ride;
    }

    @Override
    public String V() {
        return ride;
    }

}
