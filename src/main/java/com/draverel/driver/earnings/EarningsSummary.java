package com.draverel.driver.earnings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.z1;

/**
 * The public getters call the interface accessors instead of reading the fields. A subclass that
 * overrides those accessors therefore decides what the getters return.
 */
public class EarningsSummary extends RealmObject implements z1 {

    /**
     * These are static, so Gson skips them and they never appear in the JSON.
     */
    public static String PERIOD_TODAY = "TODAY";
    public static String PERIOD_WEEKLY = "WEEKLY";
    public static String PERIOD_MONTHLY = "MONTHLY";
    public static String PERIOD_CUSTOM = "CUSTOM";

    /**
     * Amounts, counts and rates arrive as Strings and must be parsed before arithmetic. startUnix
     * and endUnix are Long and are null when absent.
     */
    @Expose
    @SerializedName("totalEarning")
    private String totalEarning;
    @Expose
    @SerializedName("totalCompletedRides")
    private String totalCompletedRides;
    @Expose
    @SerializedName("totalOnlineHrs")
    private String totalOnlineHrs;
    @Expose
    @SerializedName("rating")
    private String rating;
    @Expose
    @SerializedName("acceptance")
    private String acceptance;
    @Expose
    @SerializedName("completion")
    private String completion;
    @Expose
    @SerializedName("startUnix")
    private Long startUnix;
    @Expose
    @SerializedName("endUnix")
    private Long endUnix;

    /**
     * Context is injected only for Realm proxy instances. An object created with new stays
     * unmanaged.
     */
    public EarningsSummary() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getAcceptance() {
        return p0();
    }

    public String getCompletion() {
        return N2();
    }

    public Long getEndUnix() {
        return X4();
    }

    public String getRating() {
        return u4();
    }

    public Long getStartUnix() {
        return o0();
    }

    public String getTotalCompletedRides() {
        return Z0();
    }

    public String getTotalEarning() {
        return W();
    }

    public String getTotalOnlineHrs() {
        return n2();
    }

    @Override
    public void E1(String totalCompletedRides) {
        this.totalCompletedRides = totalCompletedRides;
    }

    @Override
    public void L(String totalEarning) {
        this.totalEarning = totalEarning;
    }

    @Override
    public String N2() {
        return completion;
    }

    @Override
    public void S1(String acceptance) {
        this.acceptance = acceptance;
    }

    @Override
    public void V2(String rating) {
        this.rating = rating;
    }

    @Override
    public String W() {
        return totalEarning;
    }

    @Override
    public Long X4() {
        return endUnix;
    }

    @Override
    public void Y0(String totalOnlineHrs) {
        this.totalOnlineHrs = totalOnlineHrs;
    }

    @Override
    public String Z0() {
        return totalCompletedRides;
    }

    @Override
    public void b1(Long endUnix) {
        this.endUnix = endUnix;
    }

    @Override
    public void m3(Long startUnix) {
        this.startUnix = startUnix;
    }

    @Override
    public String n2() {
        return totalOnlineHrs;
    }

    @Override
    public Long o0() {
        return startUnix;
    }

    @Override
    public void o1(String completion) {
        this.completion = completion;
    }

    @Override
    public String p0() {
        return acceptance;
    }

    @Override
    public String u4() {
        return rating;
    }

}
