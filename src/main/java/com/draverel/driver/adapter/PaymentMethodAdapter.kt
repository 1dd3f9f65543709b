/*
 * Shows PaymentMethod rows through DepositMethodViewHolder and sits between the holders and the
 * outer EntryListener. Each holder receives the adapter itself as its listener. onEntrySelected
 * then passes the chosen PaymentMethod on unchanged to callback, so holders never hold the outer
 * callback directly.
 */
package com.draverel.driver.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.draverel.driver.R
import com.draverel.driver.adapter.viewholder.DepositMethodViewHolder
import com.draverel.driver.callback.EntryListener
import com.draverel.driver.model.PaymentMethod

class PaymentMethodAdapter(
    paymentMethodList: ArrayList<PaymentMethod>,
    private val callback: EntryListener
) : RecyclerView.Adapter<DepositMethodViewHolder>(), EntryListener {

    /**
     * Set only from the constructor; this adapter has no method that replaces the list.
     */
    private var paymentMethodList = paymentMethodList

    override fun onEntrySelected(model: PaymentMethod) = callback.onEntrySelected(model)

    override fun onBindViewHolder(holder: DepositMethodViewHolder, position: Int) {
        holder.bind(paymentMethodList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DepositMethodViewHolder {
        return DepositMethodViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_item_topup_type, parent, false),
            this
        )
    }

    override fun getItemCount() = paymentMethodList.size
}
