/*
 * Represents one wallet transaction parsed from JSON and stored in Realm. It links to a
 * PaymentProvider as its currency, a PaymentMethod as its deposit method, and a TransactionDetail
 * that carries a ride id. The public getters go through the realmGet$ accessors, so they also
 * return stored values on a Realm-managed instance. getCategoryLabel turns the raw category string
 * into a display label by matching it against the static category constants, and PagedTransactions
 * holds these objects in its docs list.
 */
package com.draverel.driver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class Transaction extends RealmObject {


    /**
     * The JSON "_id" lands in transactionId. No public getter exposes it; only the realm accessor
     * does.
     */
    @Expose
    @SerializedName("_id")
    private String transactionId;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("category")
    private String category;

    /**
     * amount and fee are boxed Doubles, so fractional values survive parsing and a missing key
     * leaves null, which getAmount passes on to the caller.
     */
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
     * The "currency" key holds a nested object, which is parsed into a full PaymentProvider rather
     * than a code string.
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
     * These constants carry the same strings as Withdrawal's. Matching in getCategoryLabel is
     * case-sensitive, so "fareEarning" and "farepayment" must match the server's spelling exactly.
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
        return realmGet$status();
    }



    /**
     * Compares the category with each constant in order and returns the label of the first match,
     * or an empty string when none matches. Both "earning" and "fareEarning" map to "Ride
     * Earning". Because equals is exact, "FareEarning" returns "". The category must be non-null,
     * since equals is called on it.
     */
    public String getCategoryLabel() {
        if (realmGet$category().equals(Transaction.remainingCategory)) {
            return "Fare Remaining";
        } else if (realmGet$category().equals(Transaction.farePaymentCategory)) {
            return "Fare Payment";
        } else if (realmGet$category().equals(Transaction.earningCategory)) {
            return "Ride Earning";
        } else if (realmGet$category().equals(Transaction.fareEarningCategory)) {
            return "Ride Earning";
        } else if (realmGet$category().equals(Transaction.bonusCategory)) {
            return "Bonus";
        } else if (realmGet$category().equals(Transaction.topUpCategory)) {
            return "Top Up";
        } else if (realmGet$category().equals(Transaction.transferCategory)) {
            return "Transfer";
        } else if (realmGet$category().equals(Transaction.adjustmentCategory)) {
            return "Adjustment";
        } else {
            return "";
        }
    }

    public PaymentMethod getDepositMethod() {
        return realmGet$depositMethod();
    }

    public PaymentProvider getCurrency() {
        return realmGet$currency();
    }

    public Double getAmount() {
        return realmGet$amount();
    }


    /**
     * createdAt is kept as the raw JSON string, and nothing in this class parses it as a date.
     */
    public String getCreatedAt() {
        return realmGet$createdAt();
    }



    public String realmGet$transactionId() {
        return transactionId;
    }

    public void realmSet$transactionId(String transactionId) {
        this.transactionId = transactionId;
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

    public void realmSet$amount(Double amount) {
        this.amount = amount;
    }

    public Double realmGet$amount() {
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

    public void realmSet$fee(Double fee) {
        this.fee = fee;
    }

    public Double realmGet$fee() {
        return fee;
    }

    public void realmSet$detail(TransactionDetail detail) {
        this.detail = detail;
    }

    public TransactionDetail realmGet$detail() {
        return detail;
    }

    public void realmSet$account(String account) { this.account = account; }

    public String realmGet$account() {
        return account;
    }

    public void realmSet$user( String user) {
        this.user = user;
    }

    public String realmGet$user() {
        return user;
    }

    public void realmSet$depositMethod(PaymentMethod depositMethod) {
        this.depositMethod = depositMethod;
    }

    public PaymentMethod realmGet$depositMethod() {
        return depositMethod;
    }
}
