/*
 * Wraps the bankList array of a response; the getter returns null, not an empty list, when the key
 * is absent.
 */
package com.draverel.driver.api.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BankList {
    @SerializedName("bankList")
    @Expose
    private ArrayList<BankInfo> bankList = null;

    public ArrayList<BankInfo> getBankList() {
        return bankList;
    }
}
