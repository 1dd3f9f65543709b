/*
 * Serializable Gson body for registration with code, number, role, pin, telco, methodName and an
 * optional referrer's phone code and number, each filled by a setter. Only methodName has a
 * getter, so the object is built, sent and not read back.
 */
package com.draverel.driver.onboarding;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Registration implements Serializable {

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
     * A primitive int, so it defaults to 0 and Gson always writes it, even when no referrer was
     * set, unlike the Integer code, which stays null until setCode runs.
     */
    @SerializedName("referrerPhoneCode")
    @Expose
    private int referrerPhoneCode;

    @SerializedName("referrerPhoneNumber")
    @Expose
    private String referrerPhoneNumber;

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    /**
     * methodName is the only field with a getter; all the others are write-only.
     */
    public String getMethodName() {
        return methodName;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setReferrerPhoneCode(int referrerPhoneCode) {
        this.referrerPhoneCode = referrerPhoneCode;
    }

    public void setReferrerPhoneNumber(String referrerPhoneNumber) {
        this.referrerPhoneNumber = referrerPhoneNumber;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setTelco(String telco) {
        this.telco = telco;
    }
}
