/*
 * Delivers a single string value to the listener.
 */
package com.draverel.driver.callback;

public interface StringCallback {
    void onValue(String value);
}
