/*
 * Holds the fare breakdown of a ride as Gson reads it from JSON and Realm stores it, embedded in a
 * Ride through its fare field. Each field maps to the JSON key named in its SerializedName
 * annotation. The getters return the stored values unchanged, with no calculation or rounding, so
 * each may be null when the payload leaves its key out.
 */
package com.draverel.driver.g.ride;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class Fare extends RealmObject {
    @Expose @SerializedName("currency") private String currency;
    /**
     * The base amount is an Integer while perKm, perMin and the other amounts above total and due
     * are Double, so callers mixing them must unbox and widen the values themselves.
     */
    @Expose @SerializedName("base") private Integer base;
    @Expose @SerializedName("perKm") private Double perKm;
    @Expose @SerializedName("perMin") private Double perMin;
    @Expose @SerializedName("minimum") private Double minimum;
    @Expose @SerializedName("actual") private Double actual;
    @Expose @SerializedName("penalty") private Double penalty;
    @Expose @SerializedName("peakFactor") private Double peakFactor;
    @Expose @SerializedName("total") private Double total;
    @Expose @SerializedName("due") private Double due;
    @Expose @SerializedName("_id") private String id;
    @Expose @SerializedName("updatedAt") private String updatedAt;
    @Expose @SerializedName("createdAt") private String createdAt;
    /**
     * From driverEarning through riderPromo the amounts are kept as String rather than numbers, so
     * any arithmetic on them needs parsing first.
     */
    @Expose @SerializedName("driverEarning") private String driverEarning;
    @Expose @SerializedName("riderOnline") private String riderOnline;
    @Expose @SerializedName("riderBalance") private String riderBalance;
    @Expose @SerializedName("riderCash") private String riderCash;
    @Expose @SerializedName("riderRemaining") private String riderRemaining;
    @Expose @SerializedName("riderPromo") private String riderPromo;
    @Expose @SerializedName("currencyName") private String currencyName;

    /**
     * Realm needs a public no-argument constructor to create instances.
     */
    public Fare(){}

    public Double getTotal() {
        return total;
    }

    public Double getActual() {
        return actual;
    }

    public Integer getBase() {
        return base;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public String getDriverEarning() {
        return driverEarning;
    }

    public Double getDue() {
        return due;
    }

    public Double getPeakFactor() {
        return peakFactor;
    }

    public String getRiderBalance() {
        return riderBalance;
    }

    public String getRiderCash() {
        return riderCash;
    }

    public String getRiderOnline() {
        return riderOnline;
    }

    public String getRiderPromo() {
        return riderPromo;
    }

    public String getRiderRemaining() {
        return riderRemaining;
    }
}
