/*
 * Request body carrying a ride id and an optional method name, serialized through JsonHelper. The
 * ride id can be set only through the one-argument constructor, and the no-argument one leaves
 * both fields null, which Gson drops from the output.
 */
package com.draverel.driver.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class RideRequest implements JsonConvertible {
    @SerializedName("rideId")
    @Expose
    private String rideId;

    @SerializedName("methodName")
    @Expose
    private String methodName;

    public RideRequest(String rideId){
        this.rideId=rideId;
    }

    public void setMethodName(String methodName){
        this.methodName=methodName;
    }

    public String getMethodName(){
        return methodName;
    }

    public RideRequest(){}


    @Override
    public JSONObject toJson() {
        return JsonHelper.toJsonObject(this);
    }
}
