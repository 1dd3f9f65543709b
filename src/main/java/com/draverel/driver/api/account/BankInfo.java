/*
 * One bank entry from the bank list: name, bin, hint and icon as plain strings with read-only
 * getters. A key missing from the response makes its getter return null.
 */
package com.draverel.driver.api.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BankInfo {
    @SerializedName("bankName")
    @Expose
    private String bankName;
    @SerializedName("bankBin")
    @Expose
    private String bankBin;
    @SerializedName("bankHint")
    @Expose
    private String bankHint;
    @SerializedName("bankIcon")
    @Expose
    private String bankIcon;

    public String getBankBin() {
        return bankBin;
    }

    public String getBankHint() {
        return bankHint;
    }

    public String getBankIcon() {
        return bankIcon;
    }

    public String getBankName() {
        return bankName;
    }
}
