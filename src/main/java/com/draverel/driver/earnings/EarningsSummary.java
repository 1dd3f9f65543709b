package com.draverel.driver.earnings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * The public getters call the interface accessors instead of reading the fields. A subclass that
 * overrides those accessors therefore decides what the getters return.
 */
public class EarningsSummary extends RealmObject {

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

    public void E1(String totalCompletedRides) {
        this.totalCompletedRides = totalCompletedRides;
    }

    public void L(String totalEarning) {
        this.totalEarning = totalEarning;
    }

    public String N2() {
        return completion;
    }

    public void S1(String acceptance) {
        this.acceptance = acceptance;
    }

    public void V2(String rating) {
        this.rating = rating;
    }

    public String W() {
        return totalEarning;
    }

    public Long X4() {
        return endUnix;
    }

    public void Y0(String totalOnlineHrs) {
        this.totalOnlineHrs = totalOnlineHrs;
    }

    public String Z0() {
        return totalCompletedRides;
    }

    public void b1(Long endUnix) {
        this.endUnix = endUnix;
    }

    public void m3(Long startUnix) {
        this.startUnix = startUnix;
    }

    public String n2() {
        return totalOnlineHrs;
    }

    public Long o0() {
        return startUnix;
    }

    public void o1(String completion) {
        this.completion = completion;
    }

    public String p0() {
        return acceptance;
    }

    public String u4() {
        return rating;
    }

}
