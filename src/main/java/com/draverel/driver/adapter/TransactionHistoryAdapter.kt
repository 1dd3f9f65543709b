/*
 * Shows Transaction rows through TransactionViewHolder and gives each holder the shared
 * ModelListener; replaceHistories is how the rows change after construction.
 */
package com.draverel.driver.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.draverel.driver.R
import com.draverel.driver.adapter.viewholder.TransactionViewHolder
import com.draverel.driver.callback.ModelListener
import com.draverel.driver.model.Transaction

class TransactionHistoryAdapter(histories: ArrayList<Transaction> , private val callback : ModelListener) : RecyclerView.Adapter<TransactionViewHolder>() {

    private var histories = histories

    override fun onBindViewHolder(holder: TransactionViewHolder, position: Int) {
        holder.bind(histories[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionViewHolder {
        return TransactionViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.row_item_transaction_history, parent, false),
            callback
        )
    }

    /**
     * Swaps in a new list filled from data rather than keeping the caller's instance, then calls
     * notifyDataSetChanged, so an empty data list clears the screen and every visible row is
     * rebound.
     */
    fun replaceHistories(data : ArrayList<Transaction>) {
        histories = ArrayList()
        histories.addAll(data)

        notifyDataSetChanged()
    }

    override fun getItemCount() = histories.size
}
