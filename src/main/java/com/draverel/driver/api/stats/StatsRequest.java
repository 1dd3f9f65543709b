/*
 * Request body for stats, holding a date string and a page number. It meets the JsonConvertible
 * contract by passing itself to JsonHelper.
 */
package com.draverel.driver.api.stats;

import com.draverel.driver.api.JsonConvertible;
import com.draverel.driver.api.JsonHelper;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class StatsRequest implements JsonConvertible {

    @SerializedName("page")
    @Expose
    private int page = 1;
    @SerializedName("date")
    @Expose
    private String date;

    public StatsRequest(String date, int page) {
        this.date = date;
        this.page = page;
    }

    /**
     * The one-argument form keeps the field initializer, so new StatsRequest(date) is sent with
     * page 1.
     */
    public StatsRequest(String date) {
        this.date = date;
    }

    @Override
    public JSONObject toJson() {
        return JsonHelper.toJsonObject(this);
    }
}
