/*
 * Serializable Gson body for phone verification, carrying code, number, role, pin and telco from
 * its constructor plus a methodName set afterwards.
 */
package com.draverel.driver.onboarding;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PhoneVerification implements Serializable {

    @SerializedName("code")
    @Expose
    private Integer code;
    @SerializedName("number")
    @Expose
    private String number;
    @SerializedName("methodName")
    @Expose
    private String methodName;
    @SerializedName("pin")
    @Expose
    private String pin;
    @SerializedName("role")
    @Expose
    private String role;
    @SerializedName("telco")
    @Expose
    private String telco;

    /**
     * methodName is not a constructor argument, so it stays null until setMethodName runs, and
     * under Gson's default settings a null field is left out of the JSON.
     */
    public PhoneVerification(String number, String role, Integer code, String pin, String telco) {
        this.number = number;
        this.role = role;
        this.code = code;
        this.pin = pin;
        this.telco = telco;
    }

    public Integer getCode() {
        return code;
    }

    public String getNumber() {
        return number;
    }

    public String getPin() {
        return pin;
    }

    public String getRole() {
        return role;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getMethodName() {
        return methodName;
    }

    /**
     * pin is the only constructor value that can be replaced later; telco can be set only at
     * construction and has no getter.
     */
    public void setPin(String pin) {
        this.pin = pin;
    }
}
