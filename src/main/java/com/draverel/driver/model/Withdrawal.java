/*
 * Represents one withdrawal parsed from JSON and stored in Realm. It holds the status, category,
 * whole-number amount and fee, the PaymentMethod2 used, the account, a PaymentProvider as
 * currency, a ride id and a reason. Public getters read through the realmGet$ accessors, so they
 * work on managed instances as well as plain copies. getCategoryLabel maps the category to a
 * display label like Transaction's version, but with a different fallback.
 */
package com.draverel.driver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class Withdrawal extends RealmObject {

    @Expose
    @SerializedName("_id")
    private String withdrawalId;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("category")
    private String category;

    /**
     * amount and fee are Integers here, unlike Transaction's Doubles, so the JSON values must be
     * whole numbers; Gson rejects a value such as 12.5 for an Integer field.
     */
    @Expose
    @SerializedName("amount")
    private Integer amount;

    @Expose
    @SerializedName("fee")
    private Integer fee;

    /**
     * withdrawalMethod uses the type PaymentMethod2, not the PaymentMethod that Transaction uses
     * for its deposit method.
     */
    @Expose
    @SerializedName("withdrawalMethod")
    private PaymentMethod2 withdrawalMethod;

    @Expose
    @SerializedName("account")
    private String account;

    @Expose
    @SerializedName("currency")
    private PaymentProvider currency;

    @Expose
    @SerializedName("ride")
    private String ride;

    /**
     * reason and ride are plain strings with no public getter; they are read only through the
     * realm accessors.
     */
    @Expose
    @SerializedName("reason")
    private String reason;

    @Expose
    @SerializedName("createdAt")
    private String createdAt;

    @Expose
    @SerializedName("updatedAt")
    private String updatedAt;
    /**
     * These are the same category strings as Transaction's constants, and matching against them in
     * getCategoryLabel is case-sensitive.
     */
    public static String remainingCategory = "remaining";
    public static String farePaymentCategory = "farepayment";
    public static String earningCategory = "earning";
    public static String fareEarningCategory = "fareEarning";
    public static String bonusCategory = "bonus";
    public static String topUpCategory = "topUp";
    public static String transferCategory = "transfer";
    public static String adjustmentCategory = "adjustment";


    public Withdrawal() {
    }

    /**
     * createdAt and updatedAt are kept as raw JSON strings, and no parsing happens in this class.
     */
    public String getCreatedAt() {
        return realmGet$createdAt();
    }

    public String getStatus() {
        return realmGet$status();
    }

    public PaymentMethod2 getWithdrawalMethod() {
        return realmGet$withdrawalMethod();
    }


    public PaymentProvider getCurrency() {
        return realmGet$currency();
    }

    public Integer getAmount() {
        return realmGet$amount();
    }


    /**
     * Checks the category against each constant in order and returns the first matching label.
     * Unlike Transaction's version, an unmatched category is not blanked but upper-cased in the
     * default locale: "payout" becomes "PAYOUT", and a wrongly cased "TopUp" becomes "TOPUP". The
     * category must be non-null, as equals and toUpperCase are called on it.
     */
    public String getCategoryLabel() {
        if (realmGet$category().equals(Withdrawal.remainingCategory)) {
            return "Fare Remaining";
        } else if (realmGet$category().equals(Withdrawal.farePaymentCategory)) {
            return "Fare Payment";
        } else if (realmGet$category().equals(Withdrawal.earningCategory)) {
            return "Ride Earning";
        } else if (realmGet$category().equals(Withdrawal.fareEarningCategory)) {
            return "Ride Earning";
        } else if (realmGet$category().equals(Withdrawal.bonusCategory)) {
            return "Bonus";
        } else if (realmGet$category().equals(Withdrawal.topUpCategory)) {
            return "Top Up";
        } else if (realmGet$category().equals(Withdrawal.transferCategory)) {
            return "Transfer";
        } else if (realmGet$category().equals(Withdrawal.adjustmentCategory)) {
            return "Adjustment";
        } else {
            return realmGet$category().toUpperCase();
        }
    }


    public String realmGet$withdrawalId() {
        return withdrawalId;
    }

    public void realmSet$withdrawalId(String withdrawalId) {
        this.withdrawalId = withdrawalId;
    }

    public void realmSet$category(String category) {
        this.category = category;
    }

    public String realmGet$category() {
        return category;
    }

    public void realmSet$status(String status) {
        this.status = status;
    }

    public String realmGet$status() {
        return status;
    }

    public void realmSet$amount(Integer amount) {
        this.amount = amount;
    }

    public Integer realmGet$amount() {
        return amount;
    }

    public String realmGet$createdAt() {
        return createdAt;
    }

    public void realmSet$createdAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void realmSet$updatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String realmGet$updatedAt() {
        return updatedAt;
    }

    public void realmSet$currency(PaymentProvider currency) {
        this.currency = currency;
    }

    public PaymentProvider realmGet$currency() {
        return currency;
    }

    public void realmSet$fee(Integer fee) {
        this.fee = fee;
    }

    public Integer realmGet$fee() {
        return fee;
    }

    public void realmSet$account(String account) {
        this.account = account;
    }

    public String realmGet$account() {
        return account;
    }

    public void realmSet$ride(String ride) {
        this.ride = ride;
    }

    public String realmGet$ride() {
        return ride;
    }

    public void realmSet$reason(String reason) {
        this.reason = reason;
    }

    public String realmGet$reason() {
        return reason;
    }


    public void realmSet$withdrawalMethod(PaymentMethod2 withdrawalMethod) {
        this.withdrawalMethod = withdrawalMethod;
    }

    public PaymentMethod2 realmGet$withdrawalMethod() {
        return withdrawalMethod;
    }
}
