/*
 * Holds the "detail" object of a Transaction, which here carries only a ride id string; Realm
 * stores it alongside the transaction.
 */
package com.draverel.driver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class TransactionDetail extends RealmObject {

    @Expose
    @SerializedName("ride")
    private String ride;


    public TransactionDetail() {
    }

    public void realmSet$ride(String ride) {
        this.ride = ride;
    }

    public String realmGet$ride() {
        return ride;
    }

}
