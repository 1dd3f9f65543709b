/*
 * Ride counts for one period: all, completed and cancelled. Only completed can be read, as a boxed
 * Integer that is null when the key is missing.
 */
package com.draverel.driver.api.stats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RideCounter {

    @SerializedName("all")
    @Expose
    private Integer all;
    @SerializedName("completed")
    @Expose
    private Integer completed;
    @SerializedName("cancelled")
    @Expose
    private Integer cancelled;

    public Integer getCompleted() {
        return completed;
    }
}
