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

class DocumentViewHolder(view: View) :
    RecyclerView.ViewHolder(view) {

    fun bind(docsBean: Slot) {
        val view = itemView!!
        view.findViewById<TextView>(R.id.tv_name_iv).text = docsBean.label
        // timestamp is shown with a leading "+" and the same string is used to dial and text.
        view.findViewById<TextView>(R.id.tv_number_iv).text = "+${docsBean.timestamp}"
        view.findViewById<ImageView>(R.id.ivCall).setOnClickListener(CallClickListener(docsBean))
        view.findViewById<ImageView>(R.id.ivSms).setOnClickListener(SmsClickListener(docsBean))
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in without placing the call; nothing
     * starts when there is no current activity.
     */
    private class CallClickListener(private val docsBean: Slot) : View.OnClickListener {
        override fun onClick(view: View) {
            BravoApplication.app()?.currentActivity?.startActivity(
                Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse("tel:+${docsBean.timestamp}")
                )
            )
        }
    }

    /**
     * An sms: URI built with fromParts, so the "+" is encoded, not read as URI syntax.
     */
    private class SmsClickListener(private val docsBean: Slot) : View.OnClickListener {
        override fun onClick(view: View) {
            BravoApplication.app()?.currentActivity?.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.fromParts(
                        "sms",
                        "+${docsBean.timestamp}", null
                    )
                )
            )
        }
    }
}
