/*
 * Shows the driver's withdrawal records in a RecyclerView: every row is inflated from
 * row_item_transaction_history and bound by WithdrawalViewHolder, which is handed the listener
 * when it is created. The adapter keeps the list it was built with until setHistories replaces it
 * with a copy and rebinds every row.
 */
package com.draverel.driver.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.draverel.driver.R
import com.draverel.driver.adapter.viewholder.WithdrawalViewHolder
import com.draverel.driver.callback.WithdrawalListener
import com.draverel.driver.model.Withdrawal

/**
 * Rows get callback directly, so clicks bypass the adapter.
 */
class WithdrawalHistoryAdapter(
    private var histories: ArrayList<Withdrawal>,
    private val callback: WithdrawalListener
) : RecyclerView.Adapter<WithdrawalViewHolder>() {


    override fun onBindViewHolder(holder: WithdrawalViewHolder, position: Int) {
        // RecyclerView asks only for positions below getItemCount, which reads this same list, so
        // the index stays in range.
        holder.bind(histories[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WithdrawalViewHolder {
        return WithdrawalViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.row_item_transaction_history, parent, false),
            callback
        )
    }

    /**
     * Copies data into a fresh list, so later changes to the caller's list don't reach the adapter
     * until setHistories runs again.
     */
    fun setHistories(data: ArrayList<Withdrawal>) {
        histories = arrayListOf()
        histories.addAll(data)
        // Full rebind, since the whole list may differ.
        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return histories.size
    }
}
