package com.draverel.driver.callback;

import com.draverel.driver.g.vehicle.VehicleDocument;
import com.draverel.driver.verification.DocumentWrapper;

import java.io.Serializable;

/**
 * Serializable so an implementation can travel in a Bundle; its captured fields must be
 * serializable too.
 */
public interface DocumentCallback extends Serializable {
    void uploadDocument(VehicleDocument document, DocumentWrapper documentWrapper);

    void updateDocumentDetails(VehicleDocument document, String date);

    void deleteDocument(VehicleDocument document);
}
