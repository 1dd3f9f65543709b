/*
 * A tag for a ride, serialised with the keys rideId and tag; the two static strings are the tag
 * values this class defines.
 */
package com.draverel.driver.g.ride;

import com.draverel.driver.api.model.JsonModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RideTag extends JsonModel {
    public static String mockLocationDetection = "MOCK_LOCATION_DETECTION";
    public static String gpsError = "GPS_ERROR";

    @Expose
    @SerializedName("rideId")
    private String rideId;
    @Expose
    @SerializedName("tag")
    private String tag;



    /**
     * Both parameters are Strings, so swapping tag and rideId still compiles.
     */
    public RideTag(String tag , String rideId){
        this.tag = tag ;
        this.rideId = rideId ;
    }
}
