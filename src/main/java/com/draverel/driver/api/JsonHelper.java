/*
 * Converts any JsonConvertible by writing it to a Gson string and parsing that string into a
 * JSONObject; a parse failure yields an empty object, never null.
 */
package com.draverel.driver.api;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonHelper {
    public static JSONObject toJsonObject(JsonConvertible jsonConvertible){
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(new Gson().toJson(jsonConvertible));
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject=new JSONObject();
        }
        return jsonObject;
    }
}
