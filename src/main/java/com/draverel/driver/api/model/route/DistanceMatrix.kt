package com.draverel.driver.api.model.route

import com.google.gson.annotations.SerializedName

/**
 * Data class representing the distance matrix object containing distance and duration information.
 *
 * @property distance The distance object with text and value
 * @property duration The duration object with text and value
 * @property status The status of the response
 */
data class DistanceMatrix(
    @SerializedName("distance")
    val distance: Distance?,
    
    @SerializedName("duration")
    val duration: Duration?,
    
    @SerializedName("status")
    val status: String?
)
