package com.draverel.driver.api.model.route

import com.google.gson.annotations.SerializedName

/**
 * Data class representing distance information.
 *
 * @property text The text representation of the distance
 * @property value The numeric value of the distance
 */
data class Distance(
    @SerializedName("text")
    val text: String?,
    
    @SerializedName("value")
    val value: Int
)
