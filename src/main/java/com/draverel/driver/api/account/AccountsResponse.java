/*
 * Gson target for the accounts response: a server message plus lists of deposit and withdrawal
 * methods, of which only the message and the withdrawal list can be read.
 */
package com.draverel.driver.api.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AccountsResponse {
    @SerializedName("depositMethodsAccounts")
    @Expose
    private ArrayList<Object> depositMethodsAccounts = null;
    /**
     * Stays null when the key is missing, so callers must check it before iterating.
     */
    @SerializedName("withdrawalMethodsAccounts")
    @Expose
    private ArrayList<PaymentMethod> withdrawalMethodsAccounts = null;
    @SerializedName("message")
    @Expose
    private String message;

    public String getMessage() {
        return message;
    }

    public ArrayList<PaymentMethod> getWithdrawalMethodsAccounts() {
        return withdrawalMethodsAccounts;
    }
}
