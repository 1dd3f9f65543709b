/*
 * Caches the icon, title, message and background layout views of one notification row so that
 * NotificationAdapter can set them on each bind without repeating lookups; each is nullable since
 * findViewById may find nothing.
 */
package com.draverel.driver.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.draverel.driver.ResourceIds

class NotificationViewHolder(view : View) : RecyclerView.ViewHolder(view) {

    val icon: AppCompatImageView? = view.findViewById(ResourceIds.notificationIcon)
    val title: TextView? = view.findViewById(ResourceIds.notificationTitle)
    val subtitle: TextView? = view.findViewById(ResourceIds.notificationMessage)
    val layout: LinearLayout? = view.findViewById(ResourceIds.notificationLayout)

}
