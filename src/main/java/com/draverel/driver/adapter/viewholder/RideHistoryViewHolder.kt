/*
 * Fills one ride history row with a dispute marker, pickup and drop places, fare, distance and
 * rider name, and reports a tap on the row with its ride. If there is no destination, both drop
 * lines fall back to the same string resource, and missing pickup or rider values simply leave the
 * text empty.
 */
package com.draverel.driver.adapter.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draverel.driver.R
import com.draverel.driver.callback.RideClickListener
import com.draverel.driver.g.ride.Ride

class RideHistoryViewHolder(view: View, private val callback: RideClickListener) :
    RecyclerView.ViewHolder(view) {

    fun bind(model: Ride) {
        val view = itemView!!
        when (model.isDispute) {
            true -> {
                view.findViewById<TextView>(R.id.isDisputedTv).visibility = View.VISIBLE
            }

            false -> {
                view.findViewById<TextView>(R.id.isDisputedTv).visibility = View.GONE
            }
        }
        view.findViewById<TextView>(R.id.tv_pick_up_name).text = model.pickupPoint?.name
        view.findViewById<TextView>(R.id.tvPick).text = model.pickupPoint?.address
        view.findViewById<TextView>(R.id.tvDrop).text =
            model.destinationPoint?.address ?: view.context.getString(R.string.will_guide)
        view.findViewById<TextView>(R.id.tvDrop_name).text =
            model.destinationPoint?.name ?: view.context.getString(R.string.will_guide)
        val total = model.fare?.total
        // A total of 450 shows as "450 PKR", and a null total clears the field rather than showing
        // "null PKR".
        view.findViewById<TextView>(R.id.tvtotal).text = if (total != null) "$total PKR" else ""

        // The estimate is overwritten by the actual distance, then suffixed with the unit
        view.findViewById<TextView>(R.id.tvkm).text = model.estimateDistance
        // A null actualKm becomes "0.0", so the row reads "0.0km". An actualKm that prints as 12.5
        // reads "12.5km". The km suffix is added to whatever text this line leaves in the view.
        view.findViewById<TextView>(R.id.tvkm).text = model.actualKm?.toString() ?: "0.0"
        view.findViewById<TextView>(R.id.tvkm).text =
            view.findViewById<TextView>(R.id.tvkm).text.toString() + "km"
        view.findViewById<TextView>(R.id.ridername).text =
            model.riderName

        // Tapping a row hands the whole ride to onRideClicked.
        view.setOnClickListener {
            callback.onRideClicked(model)
        }

    }
}
