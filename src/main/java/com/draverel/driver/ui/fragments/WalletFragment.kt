/*
 * Shows the driver's wallet balance and currency, two cards that open the top-up and withdraw
 * screens, and a bottom sheet holding a WalletBottomSheetFragment child. onCreateView binds the
 * views, shows the locally saved Wallet at once, then asks ApiController for a fresh one. The
 * reply arrives in onDriverUpdate or onRideEvent. Both clear requestPending, which requestWallet
 * sets to keep only one request in flight. A successful reply is saved, displayed and posted on
 * EventBus.
 */
package com.draverel.driver.ui.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.ResourceIds
import com.draverel.driver.SharedPrefs
import com.draverel.driver.api.ErrorResponse
import com.draverel.driver.api.SuccessResponse
import com.draverel.driver.api.model.ApiResponse
import com.draverel.driver.model.Wallet
import com.draverel.driver.api2.ApiController
import com.draverel.driver.api2.RideCallback
import com.draverel.driver.utils.AppConfig
import com.draverel.driver.utils.CommonUtils
import com.draverel.driver.utils.ProgressUtils
import com.draverel.driver.utils.SnackbarUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.greenrobot.eventbus.EventBus
import java.util.Locale

@Suppress("NAME_SHADOWING")
class WalletFragment : BaseFragment(), RideCallback {

    private var currencyTypeText: TextView? = null
    private var currencyValueText: TextView? = null
    private var addAmountCard: CardView? = null
    private var withdrawCard: CardView? = null
    private var sheet: FrameLayout? = null
    var walletHistoryFragment: WalletBottomSheetFragment? = null
        private set
    /**
     * Set just before dispatch and cleared only in the two callbacks; while true, requestWallet
     * returns without doing anything.
     */
    private var requestPending = false
    /**
     * Assigned in initViews, so toggleBottomSheet and the slide callback must not run before
     * onCreateView.
     */
    lateinit var behavior: BottomSheetBehavior<FrameLayout>

    companion object WalletFragmentFactory {
        fun newInstance(): WalletFragment {
            val fragment = WalletFragment()
            fragment.title = "Wallet"
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_wallat, container, false)
        initViews(view)
        bindCardClicks()
        // Fills the screen from stored data before the network reply; bindWallet ignores null.
        bindWallet(Wallet.fetchWallet())
        requestWallet()
        return view
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    private fun initViews(view: View) {
        val cl_main = view.findViewById<View>(R.id.cl_main) as CoordinatorLayout
        currencyTypeText = cl_main.findViewById<View>(R.id.tv_currency_type) as TextView
        currencyValueText = cl_main.findViewById<View>(R.id.tv_currency_value) as TextView
        addAmountCard = cl_main.findViewById<View>(R.id.cv_add_amount) as CardView
        withdrawCard = cl_main.findViewById<View>(R.id.cv_withdraw) as CardView
        sheet = cl_main.findViewById<View>(R.id.rl_bottom_wallat_view) as FrameLayout

        // Tapping the sheet toggles it between collapsed and expanded, and the state callback
        // swaps the child's arrow icon to match. Dragging and settling states leave the icon
        // unchanged.
        sheet?.let { sheet ->
            sheet.setSafeOnClickListener {
                toggleBottomSheet()
            }
            behavior = BottomSheetBehavior.from(sheet)
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {
                        BottomSheetBehavior.STATE_COLLAPSED -> {
                            walletHistoryFragment?.getArrowView()?.setImageResource(R.drawable.ic_arrow_up)
                        }
                        BottomSheetBehavior.STATE_EXPANDED -> {
                            walletHistoryFragment?.getArrowView()?.setImageResource(R.drawable.ic_arrow_down)
                        }
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    // Each slide step overwrites the stored offset under a key prefixed with
                    // WALLET_.
                    SharedPrefs.putFloat("WALLET_" + AppConfig.slideOffsetKey, slideOffset)
                    when (behavior.state) {
                        BottomSheetBehavior.STATE_DRAGGING, BottomSheetBehavior.STATE_SETTLING -> {
                        }
                    }
                }
            })
            // A new child is created on every view creation, but replaceFragment keeps an existing
            // child with the same tag and points walletHistoryFragment at it instead.
            walletHistoryFragment = WalletBottomSheetFragment()
            replaceFragment(walletHistoryFragment!!)
        }


        val back = view.findViewById<AppCompatImageView>(R.id.leftBtn)
        val titleTxt = view.findViewById<TextView>(R.id.titleTxt)
        titleTxt?.visibility = View.VISIBLE
        titleTxt?.setText("Wallet History")

        back?.setSafeOnClickListener {
            activity?.onBackPressed()
        }

    }

    private fun bindCardClicks() {
        // Each card sets its own flag in SharedPrefs to false, then pushes its screen through
        // homeActivity; nothing is pushed if homeActivity is null.
        addAmountCard?.setSafeOnClickListener {
            SharedPrefs.putBoolean("verifyWallet", false)
            homeActivity?.showFragment(WalletTopupFragment.create(), false)
        }
        withdrawCard?.setSafeOnClickListener {
            SharedPrefs.putBoolean("verifyWithdraw", false)
            homeActivity?.showFragment(WithdrawFragment.create(), false)
        }
    }

    private fun bindWallet(wallet: Wallet?) {
        if (wallet != null) {
            // The balance goes through Double, so a balance of 12 shows as "12.0". The currency is
            // upper-cased with the default locale.
            currencyValueText?.setText(wallet.balance.toDouble().toString())
            currencyTypeText?.setText(wallet.currency.toString().uppercase(Locale.getDefault()))
        }
    }

    /**
     * Hides progress, frees the request guard so a later requestWallet can run, and shows the
     * error message in a snackbar with a close action.
     */
    override fun onRideEvent(errorResponse: ErrorResponse) {
        ProgressUtils.hide()
        requestPending = false
        SnackbarUtils.show(activity, view?.findViewById<CoordinatorLayout>(ResourceIds.coordinatorLayout), errorResponse.message, "close", false)
    }

    override fun onDriverUpdate(successResponse: SuccessResponse) {
        ProgressUtils.hide()
        requestPending = false
        val code = successResponse.code
        // Unchecked cast done before the code check, so every reply body must be an ApiResponse.
        val apiResponse = successResponse.body as ApiResponse<*>
        // Only replies carrying the code that requestWallet sent update the wallet; other codes
        // just hide progress and clear the guard.
        if (code == 58) {
            val wallet = CommonUtils.deserialize(apiResponse, Wallet::class.java)
            if (wallet != null) {
                wallet.save()
                currencyValueText?.setText(wallet.balance.toDouble().toString())
                currencyTypeText?.setText(wallet.currency.toString().uppercase(Locale.getDefault()))
                EventBus.getDefault().post(wallet)
            }
        }
    }

    /**
     * Tags f and names its back-stack entry with its class's canonical name. It adds f only when
     * no child with that tag exists; otherwise it keeps the existing child, cast to
     * WalletBottomSheetFragment, as walletHistoryFragment. Exceptions from the add are printed,
     * not rethrown.
     */
    fun replaceFragment(f: Fragment) {
        val ft = childFragmentManager.beginTransaction()
        val existing = childFragmentManager
            .findFragmentByTag(f.javaClass.canonicalName)
        if (existing == null) {
            try {
                val fm = childFragmentManager.beginTransaction()
                fm.add(R.id.frame_wallat_layout, f,
                    f.javaClass.canonicalName)
                fm.addToBackStack(f.javaClass.canonicalName)
                fm.commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            walletHistoryFragment = existing as WalletBottomSheetFragment
            ft.show(existing)
        }
    }

    fun refreshWallet() {
        requestWallet()

        // Rebuilds the pager 300 ms later on the main thread, whether or not the wallet reply has
        // arrived.
        Handler(Looper.getMainLooper()).postDelayed({
            walletHistoryFragment?.setupViewPager()
        }, 300)
    }

    fun requestWallet() {
        // Does nothing without an application instance or current activity, or while a request is
        // pending. Progress is shown on the application's current activity rather than on this
        // fragment's host.
        val application = BravoApplication.getInstance()
        if (application != null) {
            val activity = application.currentActivity
            if (activity != null) {
                if (!requestPending) {
                    ProgressUtils.show(activity)
                    requestPending = true
                    SnackbarUtils.dismiss()

                    val apiController = ApiController.getInstanceOrNull(activity)
                    if (apiController != null) {
                        // request code 58 loads the wallet; the reply is handled in onDriverUpdate
                        apiController.dispatchRequest(null, null, 58, this)
                    }
                }
            }
        }
    }

    fun toggleBottomSheet() {
        // Any state other than expanded, including dragging or settling, expands the sheet.
        if (behavior.state != BottomSheetBehavior.STATE_EXPANDED) {
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

}
