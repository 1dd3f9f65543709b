/*
 * Shows Slot entries in referral rows, with ReferralViewHolder.bind doing all per-row drawing; its
 * holders are given no listener.
 */
package com.draverel.driver.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.draverel.driver.R
import com.draverel.driver.adapter.viewholder.ReferralViewHolder
import com.draverel.driver.breakdown.Slot

class ReferralAdapter(dataList: ArrayList<Slot>) : RecyclerView.Adapter<ReferralViewHolder>() {

    private var dataList = dataList

    override fun onBindViewHolder(holder: ReferralViewHolder, position: Int) {
        holder.bind(dataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReferralViewHolder {
        return ReferralViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.referral_item_row, parent, false)
        )
    }

    /**
     * Copies data into a new list so the caller's list can change without affecting the rows, then
     * rebinds every row.
     */
    fun replaceData(data : ArrayList<Slot>) {
        dataList = ArrayList()
        dataList.addAll(data)

        notifyDataSetChanged()
    }

    override fun getItemCount() = dataList.size
}
