/*
 * Models a response envelope that Gson fills from the code, msg, status, type and data keys; each
 * field stays null when its key is absent.
 */
package com.draverel.driver.api.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ApiResponse<T> {
    @Expose()
    @SerializedName("code")
    var code : Int? = null

    @Expose()
    @SerializedName("msg")
    var msg: String? = null

    @Expose()
    @SerializedName("status")
    var status: Int? = null

    @Expose()
    @SerializedName("type")
    var type: Int? = null

    @Expose()
    @SerializedName("data")
    var data: T? = null

    /**
     * Serializes only data with a default Gson, so a null data gives the text null.
     */
    fun dataToJson(): String {
        val gson = Gson()
        return gson.toJson(data)
    }

}
