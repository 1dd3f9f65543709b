/*
 * Holds one vehicle document image with its vehicle id, side and name, for Gson and Java
 * serialization; the private constructor leaves Factory.create, which passes its arguments
 * unchanged, as the way to build one.
 */
package com.draverel.driver.g.vehicle

import com.draverel.driver.api.model.JsonModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.File
import java.io.Serializable

class VehicleDocument private constructor(
    @field:SerializedName("file")
    @field:Expose
    var file: File?,
    @field:SerializedName("vehicleId")
    @field:Expose
    val vehicleId: String,
    @field:SerializedName("side")
    @field:Expose
    val side: String,
    @field:SerializedName("name")
    @field:Expose
    val name: String
) : JsonModel(), Serializable {
    companion object Factory {
        fun create(file: File?, vehicleId: String, side: String, name: String): VehicleDocument {
            return VehicleDocument(file, vehicleId, side, name)
        }
    }
}
