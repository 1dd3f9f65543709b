/*
 * Builds a request body that pairs a GeoPoint with DeviceInfo and an optional method name, then
 * turns it into JSON through JsonHelper. create fills only the point and the device info.
 * methodName stays null until setMethodName is called, so a caller that needs it must set it
 * before toJson.
 */
package com.draverel.driver.g.ride;

import com.draverel.driver.api.DeviceInfo;
import com.draverel.driver.api.JsonConvertible;
import com.draverel.driver.api.JsonHelper;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class LocationCallRequest implements JsonConvertible {
    @Expose @SerializedName("locationPoint") private GeoPoint locationPoint;
    /**
     * The device info is sent under the JSON key clone.
     */
    @Expose @SerializedName("clone") private DeviceInfo cloneInfo;
    @Expose @SerializedName("methodName") private String methodName;

    public static LocationCallRequest create(GeoPoint geoPoint, DeviceInfo cloneInfo) {
        LocationCallRequest req = new LocationCallRequest();
        req.setLocationPoint(geoPoint);
        req.setCloneInfo(cloneInfo);
        return req;
    }

    public void setCloneInfo(DeviceInfo cloneInfo) {
        this.cloneInfo = cloneInfo;
    }

    public void setLocationPoint(GeoPoint locationPoint) {
        this.locationPoint = locationPoint;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getMethodName() {
        return methodName;
    }

    @Override
    public JSONObject toJson() {
        return JsonHelper.toJsonObject(this);
    }
}
