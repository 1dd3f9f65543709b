package com.draverel.driver.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Represents Rating model.
 *
 */
public class Rating extends JsonModel {
    /**
     * Gson leaves feedback out of toJsonObject() when it is null. rate, a primitive, is always
     * written, even when 0.
     */
    @SerializedName("rideId")
    @Expose
    private String rideId;
    @SerializedName("rate")
    @Expose
    private int rate;
    @SerializedName("feedback")
    @Expose
    private String feedback;

    /**
     * Constructor.
     *
     * @param rideId   Ride id.
     * @param rate     Passenger's rate.
     * @param feedback String feedback text.
     */
    public Rating(String rideId, int rate, String feedback) {
        this.rideId = rideId;
        this.rate = rate;
        this.feedback = feedback;
    }

    /**
     * Creates new Rating from passed arguments.
     *
     * @param rideId   Ride id.
     * @param rate     Passenger's rate.
     * @param feedback String feedback text.
     * @return Rating
     */
    public static Rating create(String rideId, int rate, String feedback) {
        // Same as the constructor, which stores the arguments unchecked.
        return new Rating(rideId, rate, feedback);
    }
}
