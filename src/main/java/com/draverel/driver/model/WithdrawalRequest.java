/*
 * Builds the body of a withdrawal request. Callers fill fnToken, methodName, amount and pin
 * through the setters, and Gson writes each under the key in its SerializedName. A field that is
 * never set stays null, which Gson omits from the output unless it is configured to serialize
 * nulls. Only methodName can be read back.
 */
package com.draverel.driver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WithdrawalRequest implements Serializable {
    @Expose
    @SerializedName("fnToken")
    private String fnToken;

    @Expose
    @SerializedName("methodName")
    private String methodName;

    @Expose
    @SerializedName("amount")
    private Integer amount;

    @Expose
    @SerializedName("pin")
    private Integer pin;

    public void setFnToken(String fnToken) {
        this.fnToken = fnToken;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public void setPin(Integer pin) {
        this.pin = pin;
    }
}
