/*
 * Gson model of a document reference carrying just its "id" string, exposed by getId.
 */
package com.draverel.driver.verification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DocumentId {
    @SerializedName("id")
    @Expose
    private String id;

    public String getId() {
        return id;
    }
}
