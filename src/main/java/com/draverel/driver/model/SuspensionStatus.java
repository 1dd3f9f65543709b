/*
 * Reads the "userIsSuspended" flag from JSON into a primitive boolean, so a missing key yields
 * false rather than null.
 */
package com.draverel.driver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SuspensionStatus {
    @Expose
    @SerializedName("userIsSuspended")
    private boolean userSuspended;



    public boolean getUserSuspended() {
        return userSuspended;
    }


}
