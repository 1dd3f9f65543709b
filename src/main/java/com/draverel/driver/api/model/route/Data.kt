package com.draverel.driver.api.model.route

import com.google.gson.annotations.SerializedName

/**
 * Data class representing the data object in the API response.
 *
 * @property points The points object containing route geometry
 * @property distanceMatrix The distance matrix object containing distance and duration information
 */
data class Data(
    @SerializedName("points")
    val points: Points?,
    
    @SerializedName("distanceMatrix")
    val distanceMatrix: DistanceMatrix?
)
