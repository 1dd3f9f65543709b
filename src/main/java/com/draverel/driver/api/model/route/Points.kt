package com.draverel.driver.api.model.route

import com.google.gson.annotations.SerializedName

/**
 * Data class representing the points object containing route geometry.
 *
 * @property type The type of geometry
 * @property coordinates The array of coordinate pairs defining the route
 */
data class Points(
    @SerializedName("type")
    val type: String?,
    
    @SerializedName("coordinates")
    val coordinates: List<List<Double>>?
)
