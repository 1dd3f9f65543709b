/*
 * Fills one payment method row from its bank account data and sends taps back to a listener. The
 * texts, icon and radio button all come from the model. The row and its radio button both report
 * the same model and position.
 */
package com.draverel.driver.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draverel.driver.R
import com.draverel.driver.api.account.PaymentMethod
import com.draverel.driver.callback.EntryActionListener
import com.squareup.picasso.Picasso

class PaymentMethodViewHolder(view: View, private val callback: EntryActionListener) :
    RecyclerView.ViewHolder(view) {


    fun bind(model: PaymentMethod) {
        val view = itemView ?: return

        val bankAccount = model.accountData
        view.findViewById<TextView>(R.id.tvBankName)?.text = bankAccount?.bankName
        view.findViewById<TextView>(R.id.tvAccountTitle)?.text = bankAccount?.accountTitle
        view.findViewById<TextView>(R.id.tvAccountNumber)?.text = bankAccount?.accountNumber

        view.findViewById<ImageView>(R.id.ivIcon)?.let { icon ->
            // SimSim ships a bundled logo; other banks load their icon remotely
            if (bankAccount?.bankName?.toLowerCase().equals("simsim")) {
                icon.setImageResource(
                    R.drawable.simsim
                )
            } else {
                Picasso.get().load(bankAccount?.bankIcon).resize(200, 200)
                    .into(icon)
            }
        }
        // When isDefault is null the radio button keeps its old checked state, which a reused
        // holder may carry over from another row.
        model.isDefault?.let {

            view.findViewById<RadioButton>(R.id.rbDefault)?.isChecked = it

        }

        view.setOnClickListener {
            // adapterPosition is read when the tap happens, not at bind time, so it gives the
            // row's current place.
            callback.onEntryAction(model, adapterPosition)
        }

        view.findViewById<RadioButton>(R.id.rbDefault)?.setOnClickListener {

            callback.onEntryAction(model, adapterPosition)
        }
    }
}
