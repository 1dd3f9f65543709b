/*
 * Lists a driver's vehicles with class, brand and plate text, plus a checkbox that mirrors
 * isActive, and lets a checkbox click pick one vehicle. The click handler rewrites isActive across
 * the whole mData list and reports the chosen vehicle's id through mListner.
 */
package com.draverel.driver.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.draverel.driver.R
import com.draverel.driver.callback.TextListener
import com.draverel.driver.g.vehicle.Vehicle

class VehicleAdapter(private val context: Context, var mData: ArrayList<Vehicle>, var mListner : TextListener)
    : RecyclerView.Adapter<VehicleViewHolder>() {

    override fun onBindViewHolder(holder: VehicleViewHolder, position: Int) {
        // The tag stores the bound position on the checkbox so the click handler can read it back.
        holder.checkBok.tag = position
        // For example, class "economy" becomes the class_type string, a space, and "Economy";
        // capitalize uppercases only the first character.
        holder.vehicleClass.text = context.resources.getString(R.string.class_type) + " " + mData[position].vehicleClass.capitalize()
        holder.vehicleBrand.text = mData[position].brand.capitalize()
        holder.vehicleLicense.text = mData[position].licensePlate.toUpperCase()
        holder.checkBok.isChecked = mData[position].isActive == true
        holder.checkBok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val pos = v.tag
                if (mListner == null) return

                // Clear every selection, then toggle the clicked row
                for (i in 0 ..(mData.size -1)) {

                    mData[i].isActive = false
                }
                // Because the loop has just cleared every entry, this always leaves the clicked
                // vehicle active.
                mData[position].isActive = !mData[position].isActive

                mListner.onTextSubmitted(mData[pos as Int].id)
            }

        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VehicleViewHolder {
        return VehicleViewHolder(
            LayoutInflater.from(context).inflate(R.layout.row_item_vehicle, parent, false)
        )
    }

    override fun getItemCount() = mData.size
}
