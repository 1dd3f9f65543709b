package com.draverel.driver.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Represent driver suspension information.
 *
 */
public class SuspensionInfo implements Serializable {
    /**
     * The JSON key ends in upper-case "AT" while the field does not; the key must match the server
     * exactly.
     */
    @SerializedName("suspendedForCancelAT")
    @Expose
    private String suspendedForCancelAt;

    /**
     * Null when the response omits "totalSeconds".
     */
    @SerializedName("totalSeconds")
    @Expose
    private Double totalSeconds;

    /**
     * @return Date that driver is suspended for.
     */
    public String getSuspendedForCancelAt() {
        return suspendedForCancelAt;
    }

    /**
     * @return Seconds that driver is suspended from.
     */
    public Double getTotalSeconds() {
        return totalSeconds;
    }

}
