/*
 * Serializable Gson body holding an email, a methodName and a pin, all filled through setters;
 * only methodName can be read back.
 */
package com.draverel.driver.onboarding;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PinRequest implements Serializable {

    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("methodName")
    @Expose
    private String methodName;
    @SerializedName("pin")
    @Expose
    private String pin;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getMethodName() {
        return methodName;
    }

    /**
     * Any field not set stays null and, under Gson's default settings, is dropped from the JSON.
     */
    public void setPin(String pin) {
        this.pin = pin;
    }
}
