/*
 * Gives subclasses a toJsonObject that serializes the object with a new Gson and parses the
 * resulting string into an org.json JSONObject.
 */
package com.draverel.driver.api.model;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsonModel class.
 *
 */
public class JsonModel {

    /**
     * Converts this model to JSONObject.
     *
     * @return JSONObject
     */
    public JSONObject toJsonObject() {
        JSONObject result;
        try {
            result = new JSONObject(new Gson().toJson(this));
        } catch (JSONException e) {
            e.printStackTrace();
            result = new JSONObject();
        }
        return result;
    }
}
