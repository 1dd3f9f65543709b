/*
 * Stores the driver's summary figures (earnings, balance, rides, online hours and a suspension
 * flag) as one Realm row and loads them back. Every instance gets the same primary key, so the
 * table holds at most one profile and saving replaces it. The counters are strings: total earnings
 * and total rides read as "0" when unset, while balance and online hours can come back null.
 */
package com.draverel.driver.api;

import com.draverel.driver.database.RealmManager;
import com.draverel.driver.database.RealmTransactions;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.annotations.PrimaryKey;

public class DriverProfile extends RealmObject {
    public DriverProfile() {
        // The fixed key makes save() update the existing row instead of adding a second one.
        realmSet$key("1234567890");
    }

    @SerializedName("totalEarning")
    @Expose
    private String totalEarning;

    public String getTotalEarning() {
        // The getter writes the default into the field, so a later save() stores "0" rather than
        // null.
        if (realmGet$totalEarning() == null) {
            realmSet$totalEarning("0");
        }
        return realmGet$totalEarning();
    }

    public String getBalance() {
        return realmGet$balance();
    }

    public String getTotalRides() {
        if (realmGet$totalRides() == null) {
            realmSet$totalRides("0");
        }
        return realmGet$totalRides();
    }

    public String getOnlineHours() {
        return realmGet$onlineHours();
    }


    /**
     * Returns a detached copy of the stored profile, or a fresh, unsaved one with the fixed key
     * when the table is empty.
     */
    public static DriverProfile loadOrCreate() {
        Realm realm = RealmManager.getRealm();
        DriverProfile driver;
        if (realm.where(DriverProfile.class).count() > 0) {
            RealmQuery<DriverProfile> query = realm.where(DriverProfile.class);
            query.equalTo("key", "1234567890");
            // copyFromRealm detaches the object, so it stays readable after the Realm is closed
            // below and can be edited outside a transaction before save().
            driver = realm.copyFromRealm(query.findFirst());
        } else driver = new DriverProfile();
        realm.close();
        return driver;
    }


    @PrimaryKey
    @SerializedName("key")
    @Expose
    private String key;
    @SerializedName("onlineHours")
    @Expose
    private String onlineHours;

    @SerializedName("balance")
    @Expose
    private String balance;

    @SerializedName("totalRides")
    @Expose
    private String totalRides;

    @SerializedName("userIsSuspended")
    @Expose
    private boolean userIsSuspended;

    public void save() {
        RealmTransactions.saveObject(this);
    }

    public String realmGet$balance() {
        return balance;
    }

    public void realmSet$balance(String s) {
        this.balance = s;
    }

    public boolean realmGet$userIsSuspended() {
        return userIsSuspended;
    }

    public void realmSet$totalEarning(String s) {
        this.totalEarning = s;
    }

    public String realmGet$totalEarning() {
        return totalEarning;
    }

    public String realmGet$onlineHours() {
        return onlineHours;
    }

    public void realmSet$userIsSuspended(boolean b) {
        this.userIsSuspended = b;
    }

    public void realmSet$totalRides(String s) {
        this.totalRides = s;
    }

    public void realmSet$key(String s) {
        this.key = s;
    }

    public String realmGet$key() {
        return key;
    }

    public String realmGet$totalRides() {
        return totalRides;
    }

    public void realmSet$onlineHours(String s) {
        this.onlineHours = s;
    }

    public boolean isUserSuspended() {
        return realmGet$userIsSuspended();
    }
}
