/*
 * A read-only holder for one document upload: the constructor sets all four values and the getters
 * only return them.
 */
package com.draverel.driver.api;

import java.io.File;

/**
 * One image of an identity document to upload, with the card number and expiry for the front
 * side, or the id of the document created by the front upload for the back side.
 */
public class Document {
    private String docId;
    /**
     * Only the file reference is kept; the image is not read or checked here.
     */
    private File file;
    private String cardNumber;
    private String expiry;

    public Document(String docId, File file, String cardNumber, String expiry) {
        this.docId = docId;
        this.file = file;
        this.cardNumber = cardNumber;
        this.expiry = expiry;
    }

    public String getDocId() {
        return docId;
    }

    public File getFile() {
        return file;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getExpiry() {
        return expiry;
    }
}
