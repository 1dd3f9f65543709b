/*
 * Keeps the driver's wallet (balance, locked amount, currency, and paged deposits and withdrawals)
 * as parsed from JSON and stored in Realm. The constructor gives every instance the same fixed
 * primary key, so the stored wallet is looked up under that one key. save hands the object to
 * RealmTransactions, and fetchWallet reads it back as a detached copy.
 */
package com.draverel.driver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.annotations.PrimaryKey;

import com.draverel.driver.database.RealmManager;
import com.draverel.driver.database.RealmTransactions;

public class Wallet extends RealmObject {

    @PrimaryKey
    @Expose
    @SerializedName("key")
    private String key;
    @Expose
    @SerializedName("balance")
    private Double balance;
    @Expose
    @SerializedName("locked")
    private Double locked;
    @Expose
    @SerializedName("currency")
    private String currency;

    @Expose
    @SerializedName("withdrawals")
    private PagedResponse withdrawals;

    @Expose
    @SerializedName("deposits")
    private PagedTransactions deposits;

    /**
     * Gson also goes through this constructor, so a parsed wallet starts with the fixed key. A
     * "key" value in the JSON, when present, then overwrites it.
     */
    public Wallet(){
        realmSet$key("1234556789cabdsjk5678");

        realmSet$key("1234556789cabdsjk5678");
    };


    public Double getBalance() {
        return realmGet$balance();
    }

    public String getCurrency() {
        return realmGet$currency();
    }

    public PagedTransactions getDeposits() {
        return realmGet$deposits();
    }

    public PagedResponse getWithdrawals() {
        return realmGet$withdrawals();
    }

    public void save() {
        RealmTransactions.saveObject(this);
    }

    /**
     * Opens a Realm and, when any Wallet row exists, looks up the one with the fixed key and
     * copies it out with copyFromRealm. The copy is unmanaged, so it stays readable after the
     * realm.close() below. Returns null when no Wallet is stored.
     */
    public static Wallet fetchWallet() {
        Realm realm = RealmManager.getRealm();

        Wallet wallet = null;
        if (realm.where(Wallet.class).count() > 0) {
            RealmQuery<Wallet> query = realm.where(Wallet.class);
            String key = "1234556789cabdsjk5678";
            query.equalTo("key", key);
            wallet = realm.copyFromRealm(query.findFirst());
        }
        realm.close();
        return wallet;
    }

    public Double realmGet$balance() {
        return balance;
    }

    public PagedResponse realmGet$withdrawals() {
        return withdrawals;
    }

    public void realmSet$balance(Double balance) {
        this.balance = balance;
    }

    public void realmSet$deposits(PagedTransactions deposits) {
        this.deposits = deposits;
    }

    public PagedTransactions realmGet$deposits() {
        return deposits;
    }

    public void realmSet$locked(Double locked) { this.locked = locked;   }

    public void realmSet$withdrawals(PagedResponse withdrawals) {
        this.withdrawals = withdrawals;
    }

    public void realmSet$key(String key) { this.key = key;}

    public String realmGet$key() {
        return key;
    }

    public Double realmGet$locked() {
        return locked;
    }

    public String realmGet$currency() {
        return currency;
    }

    public void realmSet$currency(String currency) {
        this.currency = currency;
    }
}
