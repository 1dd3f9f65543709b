/*
 * Holds a route reply: a code, an optional message and optional Data with points and a distance
 * matrix.
 */
package com.draverel.driver.api.model.route

import com.google.gson.annotations.SerializedName

data class Routes(
    @SerializedName("code")
    val code: Int,
    
    @SerializedName("msg")
    val msg: String?,

    @SerializedName("data")
    val data: Data?
)
