/*
 * Lists Ride history rows, leaving all drawing to RideHistoryViewHolder.bind and handing every
 * holder the same RideClickListener.
 */
package com.draverel.driver.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.draverel.driver.R
import com.draverel.driver.adapter.viewholder.RideHistoryViewHolder
import com.draverel.driver.callback.RideClickListener
import com.draverel.driver.g.ride.Ride

class HistoryAdapter(histories: ArrayList<Ride>, private val callback: RideClickListener) : RecyclerView.Adapter<RideHistoryViewHolder>() {

    private var histories = histories

    override fun onBindViewHolder(holder: RideHistoryViewHolder, position: Int) {
        holder.bind(histories[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RideHistoryViewHolder {
        return RideHistoryViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.row_item_history, parent, false), callback
        )
    }

    /**
     * Builds a fresh list filled from data, so later changes to the caller's list do not reach the
     * adapter, then requests a full redraw because no per-item change is computed.
     */
    fun replaceHistories(data : ArrayList<Ride>) {
        histories = ArrayList()
        histories.addAll(data)

        notifyDataSetChanged()
    }

    override fun getItemCount() = histories.size
}
