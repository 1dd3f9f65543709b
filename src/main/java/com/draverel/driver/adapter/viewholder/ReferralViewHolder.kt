/*
 * Binds one referral row from a Slot, with a call button and an SMS button beside it. Each button
 * gets its own listener object holding the Slot. Both listeners start their intent from the
 * activity that BravoApplication reports as current.
 */
package com.draverel.driver.adapter.viewholder

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.breakdown.Slot

class ReferralViewHolder(view: View) :
    RecyclerView.ViewHolder(view) {

    fun bind(referral: Slot) {
        val view = itemView!!
        view.findViewById<TextView>(R.id.tv_name_iv).text = referral.label
        // timestamp is shown with a leading "+" and the same string is used to dial and text.
        view.findViewById<TextView>(R.id.tv_number_iv).text = "+${referral.timestamp}"
        // New listeners are set on every bind, so a recycled row dials and texts the number it now
        // shows rather than the previous one.
        view.findViewById<ImageView>(R.id.ivCall).setOnClickListener(CallClickListener(referral))
        view.findViewById<ImageView>(R.id.ivSms).setOnClickListener(SmsClickListener(referral))
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in without placing the call; nothing
     * starts when there is no current activity.
     */
    private class CallClickListener(private val referral: Slot) : View.OnClickListener {
        override fun onClick(view: View) {
            BravoApplication.instance?.currentActivity?.startActivity(
                Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse("tel:+${referral.timestamp}")
                )
            )
        }
    }

    /**
     * An sms: URI built with fromParts, so the "+" is encoded, not read as URI syntax.
     */
    private class SmsClickListener(private val referral: Slot) : View.OnClickListener {
        override fun onClick(view: View) {
            // ACTION_VIEW on an sms: URI opens a messaging app addressed to that number; like the
            // call button, it only starts an activity and sends nothing.
            BravoApplication.instance?.currentActivity?.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.fromParts(
                        "sms",
                        "+${referral.timestamp}", null
                    )
                )
            )
        }
    }
}
