package com.draverel.driver.api;

import com.draverel.driver.database.RealmManager;
import com.draverel.driver.database.RealmTransactions;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.annotations.PrimaryKey;

/**
 * Realm model for the driver's stats. Every instance gets the same fixed key, so saved profiles
 * share one key.
 */
public class DriverProfile extends RealmObject {
    public DriverProfile() {
        m("1234567890");
    }

    @SerializedName("totalEarning")
    @Expose
    private String totalEarning;

    /**
     * When the value is null, "0" is stored into the object itself, so later reads also see "0".
     */
    public String getTotalEarning() {
        if (W() == null) {
            L("0");
        }
        return W();
    }

    /**
     * balance and online hours get no default and may return null.
     */
    public String getBalance() {
        return C();
    }

    /**
     * Same null-to-"0" rule as total earning.
     */
    public String getTotalRides() {
        if (v3() == null) {
            k2("0");
        }
        return v3();
    }

    public String getOnlineHours() {
        return h2();
    }


    /**
     * If any profile is stored, the result comes from a query on the fixed key. Otherwise a fresh,
     * unsaved profile is returned. The Realm is closed before returning in both cases.
     */
    public static DriverProfile loadOrCreate() {
        Realm realm = RealmManager.getRealm();
        DriverProfile driver;
        if (realm.where(DriverProfile.class).count() > 0) {
            RealmQuery<DriverProfile> query = realm.where(DriverProfile.class);
            query.equalTo("key", "1234567890");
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

    /**
     * Goes through RealmTransactions.saveObject, which opens and closes its own Realm.
     */
    public void save() {
        RealmTransactions.saveObject(this);
    }

    public String C() {
        return balance;
    }

    public void H0(String s) {
        this.balance = s;
    }

    public boolean J2() {
        return userIsSuspended;
    }

    public void L(String s) {
        this.totalEarning = s;
    }

    public String W() {
        return totalEarning;
    }

    public String h2() {
        return onlineHours;
    }

    public void h5(boolean b) {
        this.userIsSuspended = b;
    }

    public void k2(String s) {
        this.totalRides = s;
    }

    public void m(String s) {
        this.key = s;
    }

    public String n() {
        return key;
    }

    public String v3() {
        return totalRides;
    }

    public void w4(String s) {
        this.onlineHours = s;
    }

    public boolean isUserSuspended() {
        return J2();
    }
}
