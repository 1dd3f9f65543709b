/*
 * Upload state names as public static strings, covering not uploaded, uploading, processing,
 * uploaded and verified.
 */
package com.draverel.driver.verification;

public class UploadStatus {
    public static String NOT_UPLOADED = "notuploaded";
    public static String PROCESSING = "processing";
    public static String VERIFIED = "verified";
    public static String UPLOADED = "uploaded";
    public static String UPLOADING = "uploading...";
}
