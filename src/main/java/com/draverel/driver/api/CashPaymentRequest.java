/*
 * Builds a request body that pairs a ride id with a cash amount and turns it into a JSONObject
 * through JsonHelper.
 */
package com.draverel.driver.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class CashPaymentRequest implements JsonConvertible {

    @Expose
    @SerializedName("cash")
    private Double cash;

    @Expose
    @SerializedName("rideId")
    private String rideId;


    /**
     * Either argument may be null, and Gson omits null fields by default, so that key is then
     * missing from the JSON.
     */
    public static CashPaymentRequest create(String rideId,Double cash){
        CashPaymentRequest cashPaymentRequest=new CashPaymentRequest();
        cashPaymentRequest.setCash(cash);
        cashPaymentRequest.setRideId(rideId);
        return cashPaymentRequest;
    }

    public void setCash(Double cash) {
        this.cash = cash;
    }

    public void setRideId(String rideId) {
        this.rideId = rideId;
    }

    @Override
    public JSONObject toJson() {
        return JsonHelper.toJsonObject(this);
    }
}
