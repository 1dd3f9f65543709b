package com.draverel.driver.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * Realm model storing an image as bytes together with its url, also as bytes.
 */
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
     * Accessor pairs: D4 and V3 for bitmap, d0 and g1 for url, w0 and c1 for imageId.
     */
    public byte[] D4() {
        return bitmap;
    }

    public void V3(byte[] bytes) {
        this.bitmap=bytes;
    }

    public void c1(String s) {
        this.imageId=s;
    }

    public byte[] d0() {
        return url;
    }

    public void g1(byte[] bytes) {
        this.url=bytes;
    }

    public String w0() {
        return imageId;
    }
}
