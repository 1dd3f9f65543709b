/*
 * Reports a ready image file or an error, and asks the host to launch an Intent for a result.
 */
package com.draverel.driver.callback;

import android.content.Intent;

import java.io.File;

public interface ImageCallback {
    void onError(String message);

    void onFileReady(File file);

    void startForResult(Intent intent, int requestCode);
}
