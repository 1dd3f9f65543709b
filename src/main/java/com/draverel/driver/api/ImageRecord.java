package com.draverel.driver.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.p0;

/**
 * Realm model storing an image as bytes together with its url, also as bytes.
 */
public class ImageRecord extends RealmObject implements p0 {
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
    @Override
    public byte[] D4() {
        return bitmap;
    }

    @Override
    public void V3(byte[] bytes) {
        this.bitmap=bytes;
    }

    @Override
    public void c1(String s) {
        this.imageId=s;
    }

    @Override
    public byte[] d0() {
        return url;
    }

    @Override
    public void g1(byte[] bytes) {
        this.url=bytes;
    }

    @Override
    public String w0() {
        return imageId;
    }
}
