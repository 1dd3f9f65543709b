/*
 * Carries a ride id with a message title and text, mapped to JSON keys by Gson annotations, and
 * extends JsonModel. create is a static shortcut for the public constructor, which stores the
 * three values as given.
 */
package com.draverel.driver.g.ride;

import com.draverel.driver.api.model.JsonModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RideMessage extends JsonModel {
    @Expose @SerializedName("rideId") private String rideId;
    @Expose @SerializedName("title") private String title;
    @Expose @SerializedName("text") private String text;

    public RideMessage(String rideId, String title, String text) {
        this.rideId = rideId;
        this.title = title;
        this.text = text;
    }

    public static RideMessage create(String rideId, String title, String text) {
        return new RideMessage(rideId, title, text);
    }
}
