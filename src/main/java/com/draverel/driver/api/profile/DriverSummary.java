package com.draverel.driver.api.profile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DriverSummary {

    @Expose
    @SerializedName("todo")
    private DriverStatus todo;


    public DriverStatus getTodo() {
        return todo;
    }
}
