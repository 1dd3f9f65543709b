/*
 * Receives completion, a tagged string result or a selected row id.
 */
package com.draverel.driver.callback;

public interface RideActionListener {
    void onComplete();

    void onResult(String tag, String value);

    void onIdSelected(Long rowId);
}
