/*
 * Represents a map point with an optional name, address, speed and bearing, stored by Realm and
 * mapped to JSON by Gson. ofCoordinates builds a bare lat/lng point, and fromLocation copies
 * position, speed and bearing from an Android Location. The getters return boxed values, so lat
 * and lng are null on an instance made by the empty constructor.
 */
package com.draverel.driver.g.ride;

import android.location.Location;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class GeoPoint extends RealmObject {
    @Expose @SerializedName("name") private String name;
    @Expose @SerializedName("lat") private Double lat;
    @Expose @SerializedName("lng") private Double lng;
    @Expose @SerializedName("address") private String address;
    @Expose @SerializedName("speed") private Double speed;
    @Expose @SerializedName("bearing") private Double bearing;
    /**
     * pointKey is stored by Realm but left out of JSON in both directions, because Expose turns
     * off both serialize and deserialize; Ride.syncRide sets it to the ride id.
     */
    @Expose(deserialize = false, serialize = false) @SerializedName("key") private String pointKey;

    public GeoPoint() {}

    public static GeoPoint ofCoordinates(double lat, double lng) {
        GeoPoint point = new GeoPoint();
        point.lat = lat;
        point.lng = lng;
        return point;
    }

    public static GeoPoint fromLocation(Location location) {
        GeoPoint rec = new GeoPoint();
        rec.lat = location.getLatitude();
        rec.lng = location.getLongitude();
        rec.speed = (double) location.getSpeed();
        rec.bearing = (double) location.getBearing();
        return rec;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setPointKey(String pointKey) {
        this.pointKey = pointKey;
    }
}
