/*
 * Shows four cards, each of which opens ReportFragment for one report period taken from
 * EarningsSummary: custom, today, monthly and weekly. Clicks go through setSafeOnClickListener to
 * openReport, which asks the host activity to show the new fragment. newInstance fixes the title
 * to Reports and attaches an empty argument Bundle.
 */
package com.draverel.driver.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import com.draverel.driver.R
import com.draverel.driver.earnings.EarningsSummary

class ReportsFragment : BaseFragment() {
    /**
     * Nothing opens while homeActivity is null. The type string is passed on to
     * ReportFragment.newInstance.
     */
    fun openReport(type: String) {
        homeActivity?.showFragment(ReportFragment.newInstance(type), false)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments
    }

    public override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // onViewCreated looks up cv_custom, cv_today, cv_monthly and cv_weekly in this layout.
        return inflater.inflate(R.layout.fragment_reports, container, false)
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are set again on each new view, because the cards come from the freshly
        // inflated layout.
        setSafeOnClickListener(requireView().findViewById<CardView>(R.id.cv_custom)) {
            openReport(EarningsSummary.PERIOD_CUSTOM)
        }
        setSafeOnClickListener(requireView().findViewById<CardView>(R.id.cv_today)) {
            openReport(EarningsSummary.PERIOD_TODAY)
        }
        setSafeOnClickListener(requireView().findViewById<CardView>(R.id.cv_monthly)) {
            openReport(EarningsSummary.PERIOD_MONTHLY)
        }
        setSafeOnClickListener(requireView().findViewById<CardView>(R.id.cv_weekly)) {
            openReport(EarningsSummary.PERIOD_WEEKLY)
        }
    }

    public override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): ReportsFragment {
            val fragment = ReportsFragment()
            fragment.setTitle("Reports")
            val args = Bundle()

            fragment.setArguments(args)
            return fragment
        }
    }
}
