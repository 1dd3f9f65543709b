/*
 * One earnings bucket: total and average as strings plus a count. Only the total has a getter, and
 * it is returned as sent, without numeric parsing.
 */
package com.draverel.driver.api.stats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EarningTotals {

    @SerializedName("totalEarning")
    @Expose
    private String totalEarning;

    @SerializedName("avgEarning")
    @Expose
    private String avgEarning;

    @SerializedName("count")
    @Expose
    private Integer count;

    public String getTotalEarning() {
        return totalEarning;
    }

}
