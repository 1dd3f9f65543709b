package com.draverel.driver.api.model.route

import com.google.gson.annotations.SerializedName

/**
 * Data class representing duration information.
 *
 * @property text The text representation of the duration
 * @property value The numeric value of the duration
 */
data class Duration(
    @SerializedName("text")
    val text: String?,
    
    @SerializedName("value")
    val value: Int
)
