/*
 * Fills one transaction row with a category title, a date and deposit method line, a formatted
 * amount and a colored status marker, then reports a tap on the row with its model. Each bind
 * writes every one of these views, and clears them in the empty cases, so a reused holder never
 * shows text or icons from a previous transaction.
 */
package com.draverel.driver.adapter.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.draverel.driver.R
import com.draverel.driver.callback.ModelListener
import com.draverel.driver.model.Transaction
import com.draverel.driver.utils.NavigationUtils

/**
 * The lint check for built-up display text is turned off for the whole class, because bind puts
 * the message and amount texts together by string concatenation.
 */
@SuppressLint("SetTextI18n")
class TransactionViewHolder(view: View, private val callback: ModelListener) :
    RecyclerView.ViewHolder(view) {


    fun bind(model: Transaction) {
        val view = itemView ?: return
        view.findViewById<TextView>(R.id.tvTitle).text = model.categoryLabel
        val depositMethod = model.depositMethod
        model.let {
            // The date and method line is only written when a deposit method is present, as
            // "<date> | <Name>"; without one, the icon and line are cleared.
            depositMethod?.let {
                view.findViewById<AppCompatImageView>(R.id.ivDepositIcon)
                    .setImageResource(depositMethod.iconResource)
                // capitalize only upper-cases the first character, so a displayName of "bank
                // transfer" shows as "Bank transfer" after the date.
                view.findViewById<TextView>(R.id.tvmessage).text =
                    NavigationUtils.formatDate(model.createdAt) +
                            " | " + depositMethod.displayName.capitalize()
            } ?: run {
                view.findViewById<AppCompatImageView>(R.id.ivDepositIcon).setImageDrawable(null)
                view.findViewById<TextView>(R.id.tvmessage).text = ""
            }
        }

        val currency = model.currency
        val amount = model.amount
        // Both values are needed; an amount of 1500 shows as "<displayName> 1500.0", else none.
        if (currency != null && amount != null) {
            view.findViewById<TextView>(R.id.tvAmount)?.text =
                currency.displayName + " " + amount.toDouble().toString()
        } else {
            view.findViewById<TextView>(R.id.tvAmount)?.text = ""
        }

        // Matching is exact and case-sensitive. "Pending" and "Processing" turn yellow and
        // "Approved" turns green. Any other value, such as "approved" in lower case, falls to red.
        when (model.status) {
            "Pending", "Processing" -> {
                view.findViewById<RelativeLayout>(R.id.rlStatus)
                    .setBackgroundResource(R.drawable.bg_circular_yellow_status)
            }

            "Approved" -> {
                view.findViewById<RelativeLayout>(R.id.rlStatus)
                    .setBackgroundResource(R.drawable.bg_circular_green_status)
            }

            else -> {
                view.findViewById<RelativeLayout>(R.id.rlStatus)
                    .setBackgroundResource(R.drawable.bg_circular_red_status)
            }
        }

        // The raw status string is shown next to the marker, so it always matches the text that
        // picked the color.
        view.findViewById<TextView>(R.id.tvstatus).text = model.status
        view.setOnClickListener {
            callback.onModelSelected(model)
        }
    }
}
