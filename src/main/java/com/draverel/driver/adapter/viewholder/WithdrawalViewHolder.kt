/*
 * Fills one list row from a Withdrawal: the title, the icon for the withdrawal method, the amount
 * with its currency label, the date joined to the method type, and a status label whose background
 * colour depends on the status. A tap on the row passes the same record to the WithdrawalListener
 * given to the constructor.
 */
package com.draverel.driver.adapter.viewholder

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.draverel.driver.R
import com.draverel.driver.ResourceIds
import com.draverel.driver.callback.WithdrawalListener
import com.draverel.driver.model.Withdrawal
import com.draverel.driver.utils.NavigationUtils

class WithdrawalViewHolder(view: View, private val callback: WithdrawalListener) : RecyclerView.ViewHolder(view) {
    fun bind(model: Withdrawal) {
        val itemView = itemView ?: return

        itemView.findViewById<TextView>(ResourceIds.tvTitle)
            .text = model.categoryLabel


        itemView.findViewById<AppCompatImageView>(ResourceIds.ivIcon)
            .setImageResource(model.withdrawalMethod.iconResId)

        val currency = model.currency

        val priceTextView = itemView.findViewById<TextView>(ResourceIds.tvPrice)

        // With no currency on the model, the amount is prefixed with the literal "PKR" and no
        // space. Otherwise the currency's displayName, a space and the amount are shown.
        if (currency != null) {
             priceTextView.text = currency.displayName + " " + model.amount.toInt()
        }else{
             priceTextView.text = "PKR" + model.amount.toInt() }

       val message = NavigationUtils.formatDate(model.createdAt) + " | " + model.withdrawalMethod.type.capitalize()

        itemView.findViewById<TextView>(ResourceIds.tvmessage)
            .text = message

        val status = model.status

        val statusLayout = itemView.findViewById<RelativeLayout>(ResourceIds.layoutStatus)
        // Exact, case-sensitive matches: "Pending" or "Processing" gives yellow and "Approved"
        // gives green. Any other status string, including a different casing such as "approved",
        // falls through to red.
        if (!status.equals("Pending") && !status.equals("Processing")) {
            if (status.equals("Approved")) statusLayout.setBackgroundResource(R.drawable.bg_circular_green_status)
            else statusLayout.setBackgroundResource(R.drawable.bg_circular_red_status)
        } else statusLayout.setBackgroundResource(R.drawable.bg_circular_yellow_status)

        itemView.findViewById<TextView>(ResourceIds.tvstatus)
            .text = model.status

        // The listener is replaced on every bind, so a recycled row always reports the model it
        // currently shows rather than an earlier one.
        itemView.setOnClickListener { callback.onWithdrawalClicked(model) }
    }
}
