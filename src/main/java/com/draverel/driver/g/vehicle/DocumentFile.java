/*
 * Gson model of one document file entry with id, name, document and status strings; the class has
 * no setters, and only name and status can be read.
 */
package com.draverel.driver.g.vehicle;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DocumentFile {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("document")
    @Expose
    private String document;
    @SerializedName("status")
    @Expose
    private String status;

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }
}
