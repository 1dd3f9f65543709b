package com.draverel.driver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * One wallet transaction. Amount and fee are Doubles here, while Withdrawal uses Integers for the
 * same keys.
 */
public class Transaction extends RealmObject {


    @Expose
    @SerializedName("_id")
    private String transactionId;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("category")
    private String category;

    @Expose
    @SerializedName("amount")
    private Double amount;

    @Expose
    @SerializedName("fee")
    private Double fee;

    @Expose
    @SerializedName("user")
    private String user;

    @Expose
    @SerializedName("account")
    private String account;


    /**
     * Despite the name, this holds a PaymentProvider object, not a currency code.
     */
    @Expose
    @SerializedName("currency")
    private PaymentProvider currency;

    @Expose
    @SerializedName("depositMethod")
    private PaymentMethod depositMethod;

    @Expose
    @SerializedName("detail")
    private TransactionDetail detail;

    @Expose
    @SerializedName("updatedAt")
    private String updatedAt;

    @Expose
    @SerializedName("createdAt")
    private String createdAt;
    /**
     * Category values are compared case-sensitively: "farepayment" is all lowercase while
     * "fareEarning" and "topUp" are camel case.
     */
    public static String remainingCategory = "remaining";
    public static String farePaymentCategory = "farepayment";
    public static String earningCategory = "earning";
    public static String fareEarningCategory = "fareEarning";
    public static String bonusCategory = "bonus";
    public static String topUpCategory = "topUp";
    public static String transferCategory = "transfer";
    public static String adjustmentCategory = "adjustment";


    public Transaction() {
    }

    public String getStatus() {
        return E();
    }



    /**
     * Maps the category to a display label. Category must be non-null, since equals is called on
     * it. An unlisted category yields "", unlike Withdrawal, which upper-cases it.
     */
    public String getCategoryLabel() {
        if (A().equals(Transaction.remainingCategory)) {
            return "Fare Remaining";
        } else if (A().equals(Transaction.farePaymentCategory)) {
            return "Fare Payment";
        } else if (A().equals(Transaction.earningCategory)) {
            // "earning" and "fareEarning" deliberately share one label.
            return "Ride Earning";
        } else if (A().equals(Transaction.fareEarningCategory)) {
            return "Ride Earning";
        } else if (A().equals(Transaction.bonusCategory)) {
            return "Bonus";
        } else if (A().equals(Transaction.topUpCategory)) {
            return "Top Up";
        } else if (A().equals(Transaction.transferCategory)) {
            return "Transfer";
        } else if (A().equals(Transaction.adjustmentCategory)) {
            return "Adjustment";
        } else {
            return "";
        }
    }

    public PaymentMethod getDepositMethod() {
        return t2();
    }

    /**
     * Returns the PaymentProvider, not a currency string.
     */
    public PaymentProvider getCurrency() {
        return o();
    }

    public Double getAmount() {
        return x();
    }


    public String getCreatedAt() {
        return c();
    }



    public String a() {
        return transactionId;
    }

    public void b(String transactionId) {
        this.transactionId = transactionId;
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

    public void a1(Double amount) {
        this.amount = amount;
    }

    public Double x() {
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

    public void r1(Double fee) {
        this.fee = fee;
    }

    public Double G() {
        return fee;
    }

    public void y3(TransactionDetail detail) {
        this.detail = detail;
    }

    public TransactionDetail a5() {
        return detail;
    }

    public void v(String account) { this.account = account; }

    public String H() {
        return account;
    }

    public void E2( String user) {
        this.user = user;
    }

    public String B() {
        return user;
    }

    public void N4(PaymentMethod depositMethod) {
        this.depositMethod = depositMethod;
    }

    public PaymentMethod t2() {
        return depositMethod;
    }
}
