/*
 * Gson model of one verification document: name, id, category, properties, a status string,
 * feedback text and a list of file strings.
 */
package com.draverel.driver.verification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DocumentUpload {
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("category")
    @Expose
    private String category;
    @SerializedName("properties")
    @Expose
    private DocumentProperties properties;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("feedback")
    @Expose
    private String feedback;
    /**
     * Stays null when the JSON has no "files" key, so getFiles can return null.
     */
    @SerializedName("files")
    @Expose
    private List<String> files = null;

    /**
     * Stores "" into the field the first time it is null, so this and later reads never return
     * null feedback.
     */
    public String getFeedback() {
        if (feedback == null) {
            feedback = "";
        }

        return feedback;
    }

    public List<String> getFiles() {
        return files;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

}
