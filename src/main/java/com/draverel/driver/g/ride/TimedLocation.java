/*
 * Pairs a GeoPoint with a timestamp for Realm storage and JSON; fromLocation builds the point from
 * an Android Location.
 */
package com.draverel.driver.g.ride;

import android.location.Location;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class TimedLocation extends RealmObject {
    @Expose @SerializedName("locationPoint") private com.draverel.driver.g.ride.GeoPoint locationPoint;
    @Expose @SerializedName("timestamp") private String timestamp;

    public TimedLocation() {}

    public static TimedLocation fromLocation(Location location) {
        TimedLocation timedLoc = new TimedLocation();
        timedLoc.setLocationPoint(com.draverel.driver.g.ride.GeoPoint.fromLocation(location));
        // The timestamp is the device clock in epoch milliseconds at creation, stored as a decimal
        // string; it is not the Location's own fix time.
        timedLoc.setTimestamp(String.valueOf(System.currentTimeMillis()));
        return timedLoc;
    }

    public void setLocationPoint(com.draverel.driver.g.ride.GeoPoint locationPoint) {
        this.locationPoint = locationPoint;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
