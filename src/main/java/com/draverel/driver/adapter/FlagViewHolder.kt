/*
 * Holds the flag icon and title views of one flag row; both are nullable because findViewById
 * returns null when the inflated layout lacks the id.
 */
package com.draverel.driver.adapter

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.draverel.driver.ResourceIds

class FlagViewHolder(view : View) : RecyclerView.ViewHolder(view) {
    val icon: AppCompatImageView? = view.findViewById(ResourceIds.flagIcon)
    val title: TextView? = view.findViewById(ResourceIds.flagTitle)
}
