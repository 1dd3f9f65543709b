package com.draverel.driver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * A withdrawal record in Realm. Amount and fee are Integers here, while Transaction stores
 * Doubles.
 */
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

    @Expose
    @SerializedName("amount")
    private Integer amount;

    @Expose
    @SerializedName("fee")
    private Integer fee;

    /**
     * Uses PaymentMethod2, not the PaymentMethod class that Transaction uses.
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
     * Same category values as Transaction. Keep both lists in step if one changes.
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

    public String getCreatedAt() {
        return c();
    }

    public String getStatus() {
        return E();
    }

    public PaymentMethod2 getWithdrawalMethod() {
        return i2();
    }


    public PaymentProvider getCurrency() {
        return o();
    }

    /**
     * Integer amount. Any decimal part is not kept by this field.
     */
    public Integer getAmount() {
        return x();
    }


    /**
     * Category must be non-null, since equals and toUpperCase are called on it. An unlisted
     * category is shown upper-cased, e.g. "refund" becomes "REFUND", instead of the empty string
     * Transaction returns.
     */
    public String getCategoryLabel() {
        if (A().equals(Withdrawal.remainingCategory)) {
            return "Fare Remaining";
        } else if (A().equals(Withdrawal.farePaymentCategory)) {
            return "Fare Payment";
        } else if (A().equals(Withdrawal.earningCategory)) {
            // "earning" and "fareEarning" share one label.
            return "Ride Earning";
        } else if (A().equals(Withdrawal.fareEarningCategory)) {
            return "Ride Earning";
        } else if (A().equals(Withdrawal.bonusCategory)) {
            return "Bonus";
        } else if (A().equals(Withdrawal.topUpCategory)) {
            return "Top Up";
        } else if (A().equals(Withdrawal.transferCategory)) {
            return "Transfer";
        } else if (A().equals(Withdrawal.adjustmentCategory)) {
            return "Adjustment";
        } else {
            return A().toUpperCase();
        }
    }


    public String a() {
        return withdrawalId;
    }

    public void b(String withdrawalId) {
        this.withdrawalId = withdrawalId;
    }

    public void b0(String category) {
        this.category = category;
    }

    public String A() {
        return category;
    }

    public void s(String status) {
        this.status = status;
    }

    public String E() {
        return status;
    }

    public void f5(Integer amount) {
        this.amount = amount;
    }

    public Integer x() {
        return amount;
    }

    public String c() {
        return createdAt;
    }

    public void d(String createdAt) {
        this.createdAt = createdAt;
    }

    public void e(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String f() {
        return updatedAt;
    }

    public void I(PaymentProvider currency) {
        this.currency = currency;
    }

    public PaymentProvider o() {
        return currency;
    }

    public void Y1(Integer fee) {
        this.fee = fee;
    }

    public Integer G() {
        return fee;
    }

    public void v(String account) {
        this.account = account;
    }

    public String H() {
        return account;
    }

    public void J(String ride) {
        this.ride = ride;
    }

    public String V() {
        return ride;
    }

    public void d5(String reason) {
        this.reason = reason;
    }

    public String q2() {
        return reason;
    }


    public void O2(PaymentMethod2 withdrawalMethod) {
        this.withdrawalMethod = withdrawalMethod;
    }

    public PaymentMethod2 i2() {
        return withdrawalMethod;
    }
}
