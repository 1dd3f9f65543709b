/*
 * Keeps a biller's consumer number and title as a Realm object, filled by Gson from the keys
 * "consumer_number" and "title". The public getters read through the realmGet$ accessors rather
 * than the fields, so the same call works on an unmanaged copy and on a Realm-managed instance.
 */
package com.draverel.driver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class Biller extends RealmObject {

    @Expose
    @SerializedName("consumer_number")
    private Long consumerNumber;
    @Expose
    @SerializedName("title")
    private String title;


    public Biller() {
    }

    public Long realmGet$consumerNumber() {
        return consumerNumber;
    }

    public void realmSet$consumerNumber(Long consumerNumber) {
        this.consumerNumber = consumerNumber;
    }

    public String realmGet$title() {
        return title;
    }

    public void realmSet$title(String title) {
        this.title = title;
    }



    public Long getConsumerNumber() {
        return realmGet$consumerNumber();
    }

    public String getTitle() {
        return realmGet$title();
    }
}
