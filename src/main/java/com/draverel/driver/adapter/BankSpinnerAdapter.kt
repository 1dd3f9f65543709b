/*
 * Shows BankInfo entries as spinner rows, each with the bank's icon loaded by Picasso and the
 * bank's name. getCount follows the held list. replaceItems swaps in a copy of new data and asks
 * the spinner to redraw, so rows reflect the last list passed in.
 */
package com.draverel.driver.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.draverel.driver.R
import com.draverel.driver.api.account.BankInfo
import com.squareup.picasso.Picasso

class BankSpinnerAdapter(context: Context, list: ArrayList<BankInfo>) : BaseAdapter() {
    private var inflater: LayoutInflater = LayoutInflater.from(context)
    private var list: ArrayList<BankInfo> = list

    /**
     * Lint's ViewHolder warning is silenced because each call inflates a fresh row rather than
     * reusing convertView.
     */
    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View = inflater.inflate(R.layout.row_item_bank_spinner, null)
        val bank: BankInfo? = list[position]
        val icon = view.findViewById(R.id.iv_icon) as ImageView
        val name = view.findViewById(R.id.tv_title) as TextView
        if (bank != null) {
            // Picasso fetches the icon asynchronously and scales it to 200 by 200 pixels before
            // placing it in the image view.
            Picasso.get().load(bank.bankIcon)
                    .resize(200, 200)
                    .into(icon)
            name.text = bank.bankName
        }
        return view
    }


    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0L
    }

    override fun getCount(): Int {
        return list.size
    }

    fun replaceItems(data: ArrayList<BankInfo>) {
        list = ArrayList()
        list.addAll(data)
        notifyDataSetChanged()
    }
}
