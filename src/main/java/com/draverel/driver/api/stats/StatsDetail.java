/*
 * Bundles the stats section of the response: ride counts by period, earnings by period, and online
 * hours kept as a string. Callers reach current values through getRide().getCurrent() and
 * getEarning().getCurrent().
 */
package com.draverel.driver.api.stats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StatsDetail {

    @SerializedName("ride")
    @Expose
    private RideSummary ride;
    @SerializedName("earning")
    @Expose
    private EarningsPeriods earning;
    @SerializedName("onlineHours")
    @Expose
    private String onlineHours;

    public EarningsPeriods getEarning() {
        return earning;
    }

    public String getOnlineHours() {
        return onlineHours;
    }

    public RideSummary getRide() {
        return ride;
    }

}
