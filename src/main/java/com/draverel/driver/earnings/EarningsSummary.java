/*
 * Realm-stored earnings summary that Gson fills from JSON: totals, rating, acceptance and
 * completion arrive as text, and the covered period arrives as two nullable Long times. Each
 * public getter reads through its matching realmGet$ accessor instead of the field, so a subclass
 * that overrides those accessors supplies the values the getters return. The class has no plain
 * setters; its fields are assigned only by Gson or through the realmSet$ methods.
 */
package com.draverel.driver.earnings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class EarningsSummary extends RealmObject {

    /**
     * Period names as plain strings; this class itself never reads them.
     */
    public static String PERIOD_TODAY = "TODAY";
    public static String PERIOD_WEEKLY = "WEEKLY";
    public static String PERIOD_MONTHLY = "MONTHLY";
    public static String PERIOD_CUSTOM = "CUSTOM";

    /**
     * Counts, hours and percentages are all kept as strings, so callers must parse them before
     * doing arithmetic, and a missing JSON key leaves the field null.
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
    /**
     * Boxed Long rather than long, so a missing startUnix or endUnix stays null and unboxing it
     * would throw a NullPointerException.
     */
    @Expose
    @SerializedName("startUnix")
    private Long startUnix;
    @Expose
    @SerializedName("endUnix")
    private Long endUnix;

    /**
     * Realm requires a public no-argument constructor to create instances of a model class.
     */
    public EarningsSummary() {
    }

    /**
     * Goes through realmGet$acceptance rather than the field, so an override of that accessor
     * decides the result.
     */
    public String getAcceptance() {
        return realmGet$acceptance();
    }

    public String getCompletion() {
        return realmGet$completion();
    }

    public Long getEndUnix() {
        return realmGet$endUnix();
    }

    public String getRating() {
        return realmGet$rating();
    }

    public Long getStartUnix() {
        return realmGet$startUnix();
    }

    public String getTotalCompletedRides() {
        return realmGet$totalCompletedRides();
    }

    public String getTotalEarning() {
        return realmGet$totalEarning();
    }

    public String getTotalOnlineHrs() {
        return realmGet$totalOnlineHrs();
    }

    /**
     * The realmSet$ methods are the only way to change fields after creation.
     */
    public void realmSet$totalCompletedRides(String totalCompletedRides) {
        this.totalCompletedRides = totalCompletedRides;
    }

    public void realmSet$totalEarning(String totalEarning) {
        this.totalEarning = totalEarning;
    }

    public String realmGet$completion() {
        return completion;
    }

    public void realmSet$acceptance(String acceptance) {
        this.acceptance = acceptance;
    }

    public void realmSet$rating(String rating) {
        this.rating = rating;
    }

    public String realmGet$totalEarning() {
        return totalEarning;
    }

    public Long realmGet$endUnix() {
        return endUnix;
    }

    public void realmSet$totalOnlineHrs(String totalOnlineHrs) {
        this.totalOnlineHrs = totalOnlineHrs;
    }

    public String realmGet$totalCompletedRides() {
        return totalCompletedRides;
    }

    public void realmSet$endUnix(Long endUnix) {
        this.endUnix = endUnix;
    }

    public void realmSet$startUnix(Long startUnix) {
        this.startUnix = startUnix;
    }

    public String realmGet$totalOnlineHrs() {
        return totalOnlineHrs;
    }

    public Long realmGet$startUnix() {
        return startUnix;
    }

    public void realmSet$completion(String completion) {
        this.completion = completion;
    }

    public String realmGet$acceptance() {
        return acceptance;
    }

    public String realmGet$rating() {
        return rating;
    }

}
