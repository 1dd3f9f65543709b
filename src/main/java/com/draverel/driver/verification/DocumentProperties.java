/*
 * Gson model for a document's number and expiry date, both kept as raw strings from the "number"
 * and "expirydate" keys.
 */
package com.draverel.driver.verification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DocumentProperties {

    @SerializedName("number")
    @Expose
    private String number;
    @SerializedName("expirydate")
    @Expose
    private String expiryDate;

}
