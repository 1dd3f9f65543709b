/*
 * A coordinate pair sent as a route endpoint: for each route request, LocationService builds a
 * from point and a to point with create and hands them to RouteRequest.
 */
package com.draverel.driver.api.model

import com.draverel.driver.api.JsonConvertible
import com.draverel.driver.api.JsonHelper
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

class RoutePoint : JsonConvertible {
    companion object {
        /**
         * This is the only way to set coordinates from outside, since both fields are private.
         */
        fun create(lat: Double, lng: Double) : RoutePoint {
            return RoutePoint().apply {
                this.lat = lat
                this.lng = lng
            }
        }
    }

    /**
     * Nullable, so a RoutePoint built with the no-argument constructor keeps both coordinates
     * null.
     */
    @Expose()
    @SerializedName("lat")
    private var lat: Double? = null

    @Expose()
    @SerializedName("lng")
    private var lng: Double? = null

    /**
     * The JSON carries the keys "lat" and "lng" from the SerializedName annotations.
     */
    override fun toJson(): JSONObject? {
        return JsonHelper.toJsonObject(this)
    }
}
