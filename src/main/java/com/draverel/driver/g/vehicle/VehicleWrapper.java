/*
 * Unwraps JSON whose vehicle key holds one Vehicle; getVehicle returns null when that key is
 * missing.
 */
package com.draverel.driver.g.vehicle;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VehicleWrapper {

    @SerializedName("vehicle")
    @Expose
    private Vehicle vehicle = null;

    public Vehicle getVehicle() {
        return vehicle;
    }


}
