/*
 * Wraps a ride together with an integer type code, read by Gson from the ride and type JSON keys;
 * only type can be changed afterwards.
 */
package com.draverel.driver.g.ride;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RideEnvelope {

    @Expose @SerializedName("ride") private Ride ride;
    @Expose @SerializedName("type") private Integer type;

    public Ride getRide() {
        return ride;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
