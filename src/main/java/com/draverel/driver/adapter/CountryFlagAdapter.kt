/*
 * Binds NamedCode entries to flag rows built from row_item_spinner_flag and shows each name as the
 * row title; the constructor's list is kept by reference, not copied.
 */
package com.draverel.driver.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.draverel.driver.R
import com.draverel.driver.api.NamedCode

class CountryFlagAdapter(private val context: Context , countryList: ArrayList<NamedCode>) : RecyclerView.Adapter<FlagViewHolder>() {

    private val countryList = countryList

    override fun onBindViewHolder(holder: FlagViewHolder, position: Int) {
        val current = countryList[position]

        holder.title?.text = current.name
        // The code value goes straight to setImageResource, so it must be a drawable resource id.
        holder.icon?.setImageResource(current.code)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FlagViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.row_item_spinner_flag, parent, false)
        return FlagViewHolder(view)
    }

    override fun getItemCount() = countryList.size

}
