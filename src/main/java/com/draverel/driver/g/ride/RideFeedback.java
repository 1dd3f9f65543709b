/*
 * Builds a JSON body that carries a ride id and a location, optionally with feedback text. The
 * constructors are private, so instances come from of, which leaves feedback null, or from
 * ofWithFeedback, which sets it. toJson passes the object to JsonHelper.
 */
package com.draverel.driver.g.ride;

import com.draverel.driver.api.JsonConvertible;
import com.draverel.driver.api.JsonHelper;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class RideFeedback implements JsonConvertible {

    /**
     * rideId is the only field with a getter; the other two are read only during serialization.
     */
    @Expose @SerializedName("rideId") private String rideId;
    @Expose @SerializedName("locationPoint") private GeoPoint locationPoint;
    @Expose @SerializedName("feedback") private String feedback;

    private RideFeedback (String rideId, GeoPoint locationPoint) {
        this.rideId = rideId;
        this.locationPoint = locationPoint;
    }

    public static RideFeedback of(String rideId, GeoPoint locationPoint) {
        return new RideFeedback(rideId, locationPoint);
    }

    public static RideFeedback ofWithFeedback(String rideId, GeoPoint locationPoint, String feedback) {
        return new RideFeedback(rideId, locationPoint, feedback);
    }

    private RideFeedback (String rideId, GeoPoint locationPoint, String feedback) {
        this.rideId = rideId;
        this.locationPoint = locationPoint;
        this.feedback = feedback;
    }

    @Override
    public JSONObject toJson() {
        return JsonHelper.toJsonObject(this);
    }

    public String getRideId() {
        return rideId;
    }
}
