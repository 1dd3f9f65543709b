/*
 * Binds one payment method, imported here as DepositMethod, to a row: its capitalised name, its
 * icon and a click that passes the whole model to the EntryListener given at creation.
 */
package com.draverel.driver.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draverel.driver.R
import com.draverel.driver.callback.EntryListener
import com.draverel.driver.model.PaymentMethod as DepositMethod

class DepositMethodViewHolder(view: View, private val callback: EntryListener) :
    RecyclerView.ViewHolder(view) {

    /**
     * Reset on every bind so a recycled row reports its own method.
     */
    fun bind(model: DepositMethod) {
        val view = itemView!!
        // Only the first letter changes, e.g. "cash" becomes "Cash".
        view.findViewById<TextView>(R.id.tv_title).text = model.displayName.capitalize()
        view.findViewById<ImageView>(R.id.ivIcon).setImageResource(model.iconResource)
        itemView.setOnClickListener {
            // The whole model goes back, so the listener needs no position lookup.
            callback.onEntrySelected(model)
        }
    }


}
