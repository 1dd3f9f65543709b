/*
 * Draws a route reply as one black polyline on a Google map. Every Polyline added is kept, so the
 * next draw or a clear can take it off the map again.
 */
package com.draverel.driver.utils

import android.graphics.Color
import com.draverel.driver.api.model.route.Routes
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

/**
 * Draws the route the server sends (request 74) on the ride's map. Its points are GeoJSON pairs,
 * [longitude, latitude].
 */
class RouteHelper(private val map: GoogleMap) {
    private val routes = ArrayList<Polyline>()

    /**
     * Replaces the route drawn before.
     */
    fun drawRoute(route: Routes) {
        // Clearing runs before the null check, so a reply with no data, points or coordinates
        // leaves no route on the map.
        clearRoutes()
        val coordinates = route.data?.points?.coordinates ?: return
        // Each pair is read longitude first: [10.0, 20.0] becomes LatLng(20.0, 10.0); a pair with
        // fewer than two numbers throws.
        val options = PolylineOptions().addAll(coordinates.map { LatLng(it[1], it[0]) }).color(Color.BLACK)
        routes.add(map.addPolyline(options))
    }

    fun clearRoutes() {
        for (line in routes) {
            line.remove()
        }
        routes.clear()
    }
}
