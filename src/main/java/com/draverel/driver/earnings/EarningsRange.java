/*
 * Carries a start time, an end time and a rangeBy value as strings, mapped by Gson to JSON keys of
 * the same names; rangeBy can be set but has no getter.
 */
package com.draverel.driver.earnings;

import com.draverel.driver.api.model.JsonModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EarningsRange extends JsonModel {

    @Expose
    @SerializedName("startUnix")
    private String startUnix;

    @Expose
    @SerializedName("endUnix")
    private String endUnix;

    @Expose
    @SerializedName("rangeBy")
    private String rangeBy;

    public String getEndUnix() {
        return endUnix;
    }

    public String getStartUnix() {
        return startUnix;
    }

    /**
     * Setters store values as given; nothing checks that the strings are numeric or that the end
     * comes after the start.
     */
    public void setEndUnix(String endUnix) {
        this.endUnix = endUnix;
    }

    public void setRangeBy(String rangeBy) {
        this.rangeBy = rangeBy;
    }

    public void setStartUnix(String startUnix) {
        this.startUnix = startUnix;
    }
}
