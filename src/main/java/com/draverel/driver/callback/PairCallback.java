/*
 * Delivers one key and value pair of strings to the listener.
 */
package com.draverel.driver.callback;

public interface PairCallback {
    void onPairReady(String key, String value);
}
