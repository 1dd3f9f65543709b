/*
 * Shows a dialog listing NamedCode entries in a RecyclerView. When an entry is tapped, it reports
 * that entry to a ResultListener and then dismisses itself. The constructor's selection string
 * decides which list comes from CommonUtils and which title the dialog gets. Set the listener
 * before the user taps, or the tap only dismisses.
 */
package com.draverel.driver.ui.fragments

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draverel.driver.R
import com.draverel.driver.adapter.CountryFlagAdapter
import com.draverel.driver.api.NamedCode
import com.draverel.driver.callback.ResultListener
import com.draverel.driver.view.recycler.RecyclerItemTouchListener
import com.draverel.driver.utils.CommonUtils

class CountryFlagsDialogFragment(private val selection: String = "") : DialogFragment(), Parcelable {

    private var adapter: CountryFlagAdapter? = null
    /**
     * Starts empty and is replaced only in onCreateView when selection matches one of the two
     * recognised values; otherwise the adapter gets this empty list.
     */
    var countryFlags: List<NamedCode>? = ArrayList()
        private set
    var countryFlagSelection: ResultListener? = null
        @JvmName("setCountryFlagSelectionValue") set

    fun setCountryFlagSelection(listener: ResultListener?) {
        countryFlagSelection = listener
    }

    /**
     * CREATOR.createFromParcel calls this constructor, which reads nothing from the parcel, so
     * selection takes its empty default.
     */
    constructor(parcel: Parcel) : this()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_country_flags, container)

        val layoutManager = LinearLayoutManager(activity)
        val rv = view.findViewById<View>(R.id.recyclerView) as RecyclerView
        rv.layoutManager = layoutManager
        rv.addOnItemTouchListener(RecyclerItemTouchListener(activity, rv, object :
            RecyclerItemTouchListener.ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // The lookup runs at tap time, so it indexes whatever list onCreateView assigned;
                // the dialog dismisses even when no listener is set.
                countryFlags?.get(position)?.let { selectedFlag ->
                    countryFlagSelection?.onResult(selectedFlag)
                }
                dismiss()
            }

            override fun onItemLongPress(view: View, position: Int) {
            }
        }))

        if (selection== "countery") {
            countryFlags = CommonUtils.getCountryList()
            dialog?.setTitle("Select Country")
        }
        else if (selection == "network"){
            countryFlags = CommonUtils.getCellularOperators()
            dialog?.setTitle("Select Network")
        }
        // Uses the fragment's context first, then the host activity's application context; the !!
        // throws if neither exists.
        val context = context ?: activity?.applicationContext
        adapter = CountryFlagAdapter(context!!, countryFlags as ArrayList<NamedCode>)
        rv.adapter = adapter

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {

    }

    companion object CREATOR : Parcelable.Creator<CountryFlagsDialogFragment> {
        override fun createFromParcel(source: Parcel): CountryFlagsDialogFragment {
            return CountryFlagsDialogFragment(source)
        }

        override fun newArray(size: Int): Array<CountryFlagsDialogFragment?> {
            return arrayOfNulls(size)
        }
    }
}
