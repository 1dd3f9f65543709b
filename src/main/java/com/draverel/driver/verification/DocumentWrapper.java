/*
 * Gson wrapper whose "document" field holds a full DocumentUpload, unlike DocumentEnvelope, which
 * carries only the id.
 */
package com.draverel.driver.verification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DocumentWrapper {
    @SerializedName("document")
    @Expose
    private DocumentUpload document;

    public DocumentUpload getDocument() {
        return document;
    }
}
