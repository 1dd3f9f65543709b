/*
 * Value object carrying a notification's title, message and integer image value; the constructor
 * sets all three, getters read them, and the Gson annotations map each field to a JSON key of the
 * same name.
 */
package com.draverel.driver.notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Notification {
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("image")
    @Expose
    private Integer image;

    public Notification(String title, String message, int image) {
        this.title = title;
        this.message = message;
        this.image = image;
    }

    public Integer getImage() {
        return image;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }
}
