/*
 * Realm row holding an image id plus two byte arrays, one for bitmap data and one named url. It
 * declares no primary key, so it cannot be stored through RealmTransactions.saveObject, because
 * Realm rejects copyToRealmOrUpdate for classes without one.
 */
package com.draverel.driver.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class ImageRecord extends RealmObject {
   @SerializedName("imageId")
   @Expose
    private String imageId;


    @SerializedName("bitmap")
    @Expose
    private byte[] bitmap;

    @SerializedName("url")
    @Expose
    private byte[] url;

    /**
     * Each field has a realmGet$ and a realmSet$ accessor named after it.
     */
    public byte[] realmGet$bitmap() {
        return bitmap;
    }

    public void realmSet$bitmap(byte[] bytes) {
        this.bitmap=bytes;
    }

    public void realmSet$imageId(String s) {
        this.imageId=s;
    }

    public byte[] realmGet$url() {
        return url;
    }

    public void realmSet$url(byte[] bytes) {
        this.url=bytes;
    }

    public String realmGet$imageId() {
        return imageId;
    }
}
