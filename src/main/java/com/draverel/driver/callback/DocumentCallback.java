/*
 * Receives the start, success and failure of a vehicle document upload; extending Serializable
 * lets an implementation be stored in a Bundle or Intent.
 */
package com.draverel.driver.callback;

import com.draverel.driver.g.vehicle.VehicleDocument;
import com.draverel.driver.verification.DocumentWrapper;

import java.io.Serializable;

public interface DocumentCallback extends Serializable {
    void onUploaded(VehicleDocument document, DocumentWrapper documentWrapper);

    void onUploadFailed(VehicleDocument document, String message);

    void onUploadStarted(VehicleDocument document);
}
