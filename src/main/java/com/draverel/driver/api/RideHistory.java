/*
 * Response holding two lists of Ride objects under the keys "rides" and "reviews", with reviews
 * using the same Ride type. A list missing from the JSON comes back null, not empty.
 */
package com.draverel.driver.api;

import com.draverel.driver.g.ride.Ride;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RideHistory {

    @SerializedName("rides")
    @Expose
    private ArrayList<Ride> rides;

    @SerializedName("reviews")
    @Expose
    private ArrayList<Ride> reviews;

    public ArrayList<Ride> getReviews() {
        return reviews;
    }

    public ArrayList<Ride> getRides() {
        return rides;
    }
}
