/*
 * Fills notification rows with the title, message and icon image of each Notification, and tints
 * the row layout according to its position. Views are looked up once in NotificationViewHolder;
 * the adapter only sets their values, and the safe calls skip any view the layout lacks.
 */
package com.draverel.driver.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.draverel.driver.R
import com.draverel.driver.notification.Notification

class NotificationAdapter(private val context: Context, mData: ArrayList<Notification>): RecyclerView.Adapter<NotificationViewHolder>() {

    private val mData = mData

    override fun onBindViewHolder(viewHolder: NotificationViewHolder, position: Int) {
        val notificationItem = mData[position]

        viewHolder.title?.text = notificationItem.title
        viewHolder.subtitle?.text = notificationItem.message
        // image is passed as a drawable resource id.
        viewHolder.icon?.setImageResource(notificationItem.image)

        // The background tint is chosen by the row position
        when (position) {
            // Positions 1 and 4 share colorPrimary; from position 5 on no branch matches, and the
            // layout's tint is left unchanged.
            0 -> {
                viewHolder.layout?.backgroundTintList = context.resources.getColorStateList(R.color.yellow)

            }

            1 -> {
                viewHolder.layout?.backgroundTintList = context.resources.getColorStateList(R.color.colorPrimary)

            }

            2 -> {
                viewHolder.layout?.backgroundTintList = context.resources.getColorStateList(R.color.dark_blue)

            }

            3 -> {
                viewHolder.layout?.backgroundTintList = context.resources.getColorStateList(R.color.red)

            }

            4 -> {
                viewHolder.layout?.backgroundTintList = context.resources.getColorStateList(R.color.colorPrimary)

            }
        }


    }

    /**
     * attachToRoot is false so the RecyclerView attaches the row itself, while parent still
     * supplies the layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        val view =
            LayoutInflater.from(context).inflate(
                R.layout.row_item_notification,
                parent,
                false
            )
        return NotificationViewHolder(view)
    }

    override fun getItemCount() = mData.size
}
