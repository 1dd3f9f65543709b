/*
 * Wraps a JSONObject with a chainable put for string values.
 */
package com.draverel.driver.socket

import org.json.JSONObject

class JsonBuilder {
    val json = JSONObject()
    fun put(key:String,value:String) : JsonBuilder{
        json.put(key,value)
        return this
    }
}
