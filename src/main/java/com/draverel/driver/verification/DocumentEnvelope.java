/*
 * Gson wrapper for a JSON object whose "document" field holds only a document id, read through
 * getDocument.
 */
package com.draverel.driver.verification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DocumentEnvelope {

    @SerializedName("document")
    @Expose
    private DocumentId document;

    public DocumentId getDocument() {
        return document;
    }
}
