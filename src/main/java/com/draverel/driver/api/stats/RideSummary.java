/*
 * Ride counters for the current, weekly and total periods, laid out like EarningsPeriods. Only the
 * current counter has a getter.
 */
package com.draverel.driver.api.stats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RideSummary {
    @SerializedName("current")
    @Expose
    private RideCounter current;

    @SerializedName("weekly")
    @Expose
    private RideCounter weekly;

    @SerializedName("total")
    @Expose
    private RideCounter total;

    public RideCounter getCurrent() {
        return current;
    }
}
