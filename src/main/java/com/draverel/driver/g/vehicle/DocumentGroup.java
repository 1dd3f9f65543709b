/*
 * Gson model for a named group of DocumentFile entries with a status and feedback text; files
 * stays null when the JSON has no files key.
 */
package com.draverel.driver.g.vehicle;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DocumentGroup {

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("feedback")
    @Expose
    private String feedback;

    public String getFeedback() {
        // A missing feedback value becomes an empty string and is stored, so callers can use the
        // result without a null check.
        if(feedback == null)
            feedback = "";
        return feedback;
    }

    @SerializedName("files")
    @Expose
    private List<DocumentFile> files = null;

    public List<DocumentFile> getFiles() {
        return files;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

}
