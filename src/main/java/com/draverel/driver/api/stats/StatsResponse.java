/*
 * Top-level stats response: a stats section with period summaries and a rides section holding one
 * page of rides. Either getter returns null if its key is absent.
 */
package com.draverel.driver.api.stats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StatsResponse {

    @SerializedName("stats")
    @Expose
    private StatsDetail stats;

    @SerializedName("rides")
    @Expose
    private PagedRides rides;

    public PagedRides getRides() {
        return rides;
    }

    public StatsDetail getStats() {
        return stats;
    }

}
