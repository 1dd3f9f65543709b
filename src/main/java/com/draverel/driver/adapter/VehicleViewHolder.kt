/*
 * Looks up the class, brand, plate and checkbox views of one vehicle row once, when the holder is
 * created, so VehicleAdapter can fill them on every bind.
 */
package com.draverel.driver.adapter

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.draverel.driver.ResourceIds

class VehicleViewHolder(view : View) : RecyclerView.ViewHolder(view) {

    val vehicleClass = view.findViewById<TextView>(ResourceIds.vehicleClass)
    val vehicleBrand = view.findViewById<TextView>(ResourceIds.vehicleBrand)
    val vehicleLicense = view.findViewById<TextView>(ResourceIds.vehicleLicense)
    /**
     * VehicleAdapter uses these views without null checks, so the row layout must contain each id.
     */
    val checkBok = view.findViewById<AppCompatCheckBox>(ResourceIds.vehicleCheckBox)

    init {
        val icon = view.findViewById<AppCompatImageView>(ResourceIds.vehicleIcon)
    }
}
