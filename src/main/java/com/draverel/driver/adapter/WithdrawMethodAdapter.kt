/*
 * Shows payment methods as selectable rows and passes a chosen row on to an outer listener. Each
 * row holder gets this adapter as its listener, so taps come back through onEntryAction here,
 * where they are filtered before being passed on.
 */
package com.draverel.driver.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.draverel.driver.R
import com.draverel.driver.adapter.viewholder.PaymentMethodViewHolder
import com.draverel.driver.api.account.PaymentMethod
import com.draverel.driver.callback.EntryActionListener

class WithdrawMethodAdapter(
    private var paymentMethodList: ArrayList<PaymentMethod>,
    private val callback: EntryActionListener
) : RecyclerView.Adapter<PaymentMethodViewHolder>(), EntryActionListener {
    override fun onBindViewHolder(holder: PaymentMethodViewHolder, position: Int) {
        holder.bind(paymentMethodList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentMethodViewHolder {
        return PaymentMethodViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.row_item_withdraw_method, parent, false),
            this
        )
    }

    override fun getItemCount(): Int {
        return paymentMethodList.size
    }

    /**
     * Every row is redrawn before the outer listener is told. This method never changes isDefault
     * itself, so any change of default must reach paymentMethodList from elsewhere before the
     * redraw can show it.
     */
    override fun onEntryAction(model: PaymentMethod, position: Int) {
        // Selecting the method that is already the default does nothing
        if (!model.isDefault!!) {
            notifyDataSetChanged()
            callback.onEntryAction(model, position)
        }
    }
}
