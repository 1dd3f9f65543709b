/*
 * A bottom sheet holding a tabbed pager of wallet pages that reopens on the tab last chosen.
 * `setupViewPager` runs from `onCreateView`. It first asks a parent WalletFragment to request the
 * wallet, then attaches a TabPagerAdapter to the pager and links the TabLayout. After that it
 * restores the tab index stored under "tabselect". PageChangeListener writes every selected
 * position back to that key.
 */
package com.draverel.driver.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.draverel.driver.R
import com.draverel.driver.SharedPrefs
import com.draverel.driver.adapter.TabPagerAdapter
import com.draverel.driver.ui.activities.BaseActivity
import com.draverel.driver.utils.BottomSheetViewPager
import com.google.android.material.tabs.TabLayout

class WalletBottomSheetFragment : BaseFragment() {
    private var arrowView: ImageView? = null
    private var rootView: View? = null
    private var viewPager: BottomSheetViewPager? = null
    private var pagerAdapter: TabPagerAdapter? = null

    /**
     * Returns null until `onCreateView` has stored the arrow.
     */
    fun getArrowView(): ImageView? {
        return arrowView
    }

    fun setupViewPager() {
        // The wallet request is issued before the `isAdded` check, so it does not depend on this
        // fragment being attached.
        val currentFragment = parentFragment
        if (currentFragment is WalletFragment) {
            if (currentFragment.isAdded && activity != null) {
                currentFragment.requestWallet()
            }
        }
        if (!isAdded) return
        // Uses `childFragmentManager` so the tab pages are nested inside this fragment.
        pagerAdapter = TabPagerAdapter(context, childFragmentManager)
        viewPager = rootView?.findViewById<View>(R.id.view_pager) as BottomSheetViewPager
        val tabs = rootView?.findViewById<View>(R.id.tabs) as TabLayout
        if (viewPager != null) viewPager!!.setAdapter(pagerAdapter!!)
        if (viewPager != null) viewPager!!.addOnPageChangeListener(PageChangeListener())
        tabs.setupWithViewPager(viewPager)
        // Defaults to the first tab; a stored index with no matching tab yields null and nothing
        // is selected.
        val tabPosition = SharedPrefs.getInt("tabselect", 0)
        val tabAt = tabs.getTabAt(tabPosition)
        tabAt?.select()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.wallet_bottom_sheet, container, false)
        arrowView = root.findViewById(R.id.iv_trans_hist_arr)
        rootView = root
        setupViewPager()
        return root
    }

    override fun onResume() {
        super.onResume()
        (activity as BaseActivity).applyStatusBarColor(
            ContextCompat.getColor(
                activity!!.applicationContext,
                R.color.colorPrimary
            )
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private class PageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageSelected(position: Int) {
            // Also fires for the programmatic select during setup, so the restored index is saved
            // again.
            SharedPrefs.putInt("tabselect", position)
        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }
}
