/*
 * Earnings totals for the current, weekly and total periods under matching JSON keys. Only the
 * current bucket has a getter, and it is null if absent.
 */
package com.draverel.driver.api.stats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EarningsPeriods {

    @SerializedName("current")
    @Expose
    private EarningTotals current;
    @SerializedName("weekly")
    @Expose
    private EarningTotals weekly;
    @SerializedName("total")
    @Expose
    private EarningTotals total;

    public EarningTotals getCurrent() {
        return current;
    }

}
