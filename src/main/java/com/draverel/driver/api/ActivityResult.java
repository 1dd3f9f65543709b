/*
 * Immutable holder for a request code, a result code and a result Intent, letting the three values
 * of an activity result travel as one object.
 */
package com.draverel.driver.api;

import android.content.Intent;

public class ActivityResult {

    private int requestCode,resultCode;
    private Intent data;

    public ActivityResult(int requestCode, int resultCode, Intent data) {
        this.requestCode=requestCode;
        this.resultCode=resultCode;
        this.data=data;
    }

    public Intent getData() {
        return data;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
