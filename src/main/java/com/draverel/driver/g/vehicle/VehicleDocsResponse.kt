/*
 * Gson model for a reply holding a vehicleDocs list, left null when the field is absent.
 */
package com.draverel.driver.g.vehicle

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VehicleDocsResponse {
    @SerializedName("vehicleDocs")
    @Expose
    val vehicleDocs: List<DocumentGroup>? = null
}
