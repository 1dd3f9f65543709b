/*
 * Groups front and back image files with an expiry and a card number for one identity document;
 * only the two files have accessors here, while expiry and cardNumber have none.
 */
package com.draverel.driver.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;

public class IdentityDocument {
    @SerializedName("front")
    @Expose
    private File front;

    @SerializedName("back")
    @Expose
    private File back;

    @SerializedName("expiry")
    @Expose
    private String expiry;

    @SerializedName("card_number")
    @Expose
    private String cardNumber;

    public File getBack() {
        return back;
    }

    public File getFront() {
        return front;
    }

    public void setBack(File back) {
        this.back = back;
    }

    public void setFront(File front) {
        this.front = front;
    }
}
