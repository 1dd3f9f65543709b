/*
 * Holds one bank account's details, either read from the data object of a PaymentMethod or built
 * through the setters. The inherited toJsonObject turns it back into JSON with a plain Gson
 * instance, which ignores @Expose. That means every field is written under its SerializedName key,
 * and a default Gson omits fields that are null.
 */
package com.draverel.driver.api.account;

import com.draverel.driver.api.model.JsonModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BankAccount extends JsonModel {
    @SerializedName("customerName")
    @Expose
    private String customerName;
    @SerializedName("accountTitle")
    @Expose
    private String accountTitle;
    @SerializedName("accountNumber")
    @Expose
    private String accountNumber;
    @SerializedName("bankCode")
    @Expose
    private String bankCode;
    @SerializedName("bankName")
    @Expose
    private String bankName;
    @SerializedName("customerId")
    @Expose
    private String customerId;


    @SerializedName("bankIcon")
    @Expose
    private String bankIcon;

    @SerializedName("phoneNumber")
    @Expose
    private Double phoneNumber;

    @SerializedName("email")
    @Expose
    private String email;

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getAccountTitle() {
        return accountTitle;
    }

    public String getBankIcon() {
        return bankIcon;
    }

    public String getBankName() {
        return bankName;
    }

    /**
     * Setters cover only title, number, bank code, icon and name, so the customer, phone and email
     * fields are set only by deserialized JSON.
     */
    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setAccountTitle(String accountTitle) {
        this.accountTitle = accountTitle;
    }

    /**
     * bankCode has no getter; it is read back only through toJsonObject.
     */
    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public void setBankIcon(String bankIcon) {
        this.bankIcon = bankIcon;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }
}
