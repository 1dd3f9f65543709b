/*
 * Builds a route request from pick-up and destination points plus a method name, and turns it into
 * a JSONObject through JsonHelper.
 */
package com.draverel.driver.api.model

import com.draverel.driver.api.JsonConvertible
import com.draverel.driver.api.JsonHelper
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

class RouteRequest : JsonConvertible {
    companion object {
        /**
         * This is the only way to set the two private points from outside; methodName stays null
         * until it is assigned.
         */
        fun create(pickUpPoint: RoutePoint?, destinationPoint: RoutePoint?) : RouteRequest {
            return RouteRequest().apply {
                this.pickUpPoint = pickUpPoint
                this.destinationPoint = destinationPoint
            }
        }
    }
    @Expose()
    @SerializedName("pickUpPoint")
    private var pickUpPoint: RoutePoint? = null

    @Expose()
    @SerializedName("destinationPoint")
    private var destinationPoint: RoutePoint? = null

    @Expose()
    @SerializedName("methodName")
    var methodName: String? = null

    /**
     * Passes this request to JsonHelper.toJsonObject; as the return type shows, the result may be
     * null.
     */
    override fun toJson(): JSONObject? {
        return JsonHelper.toJsonObject(this)
    }
}
