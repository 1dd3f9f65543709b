/*
 * Packages a list of TimedLocation records with the id of the current ride into a JSON object.
 */
package com.draverel.driver.g.ride;

import com.draverel.driver.SharedPrefs;
import com.draverel.driver.api.JsonConvertible;
import com.draverel.driver.api.JsonHelper;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONObject;

public class LocationBatch implements JsonConvertible {

    @Expose @SerializedName("locations") private ArrayList<TimedLocation> locations;
    @Expose @SerializedName("rideId") private String rideId;

    public static LocationBatch create(ArrayList<TimedLocation> locations) {
        LocationBatch batch = new LocationBatch();
        // The caller's list is stored by reference, not copied, so changes made to it before
        // toJson appear in the output.
        batch.setLocations(locations);
        // The ride id is attached only when the currentRide preference exists and is non-empty;
        // otherwise rideId stays null.
        if (SharedPrefs.getStringWithDefault("currentRide", null) != null && !SharedPrefs.getStringWithDefault("currentRide", "").equals("")) {
            batch.setRideId(SharedPrefs.getStringWithDefault("currentRide", ""));
        }
        return batch;
    }

    public void setLocations(ArrayList<TimedLocation> locations) {
        this.locations = locations;
    }

    public void setRideId(String rideId) {
        this.rideId = rideId;
    }

    @Override
    public JSONObject toJson() {
        return JsonHelper.toJsonObject(this);
    }
}
