/*
 * Implemented by request objects that can render themselves as a JSONObject.
 */
package com.draverel.driver.api;

import org.json.JSONObject;

public interface JsonConvertible {
    JSONObject toJson();
}
