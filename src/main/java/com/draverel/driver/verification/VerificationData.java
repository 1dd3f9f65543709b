/*
 * Gson model pairing a UserProfile with a list of DocumentUpload entries; getDocuments returns
 * null when the JSON lacks a "documents" key.
 */
package com.draverel.driver.verification;

import com.draverel.driver.user.UserProfile;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VerificationData {

    @SerializedName("user")
    @Expose
    private UserProfile user;
    @SerializedName("documents")
    @Expose
    private List<DocumentUpload> documents = null;

    public List<DocumentUpload> getDocuments() {
        return documents;
    }

}
