/*
 * Shows the details of one past ride and lets the driver file a dispute about it. newInstance
 * stores the ride's JSON in the fragment arguments, onCreate parses it into ride, and
 * onViewCreated fills the labels and fare rows and wires the dispute button. A tap on the button
 * checks connectivity and opens a bottom dialog, whose callback sends the reason through
 * ApiController with this fragment as the RideCallback. The reply ends in onRideEvent or
 * onDriverUpdate, which hide the progress indicator. The companion's rideId is shared state: it is
 * written in onViewCreated and read when the dispute is posted, so the view must be created before
 * a dispute can be sent.
 */
package com.draverel.driver.ui.fragments

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.addbank.DisputeDetailDialog
import com.draverel.driver.addbank.DisputeSubmitDialog
import com.draverel.driver.api.ErrorResponse
import com.draverel.driver.api.SuccessResponse
import com.draverel.driver.g.ride.Ride
import com.draverel.driver.g.ride.RideMessage
import com.draverel.driver.api2.ApiController
import com.draverel.driver.api2.RideCallback
import com.draverel.driver.callback.PairCallback
import com.draverel.driver.utils.MessageHelper
import com.draverel.driver.utils.NavigationUtils
import com.draverel.driver.utils.NetworkUtils
import com.draverel.driver.utils.ProgressUtils
import com.draverel.driver.utils.SnackbarUtils
import com.google.gson.Gson

class RideHistoryDetailFragment : BaseFragment(), RideCallback {
    /**
     * Parsed in onCreate from the "data" argument. It stays null without arguments, and then
     * onViewCreated returns before filling anything.
     */
    private var ride: Ride? = null
    /**
     * Looked up in onCreateView, then locked as "Disputed" in onViewCreated for rides already
     * disputed, and in onDriverUpdate after a dispute is sent.
     */
    private var disputeButton: Button? = null
    private var disputeDialog: DisputeDetailDialog? = null

    /**
     * Shows the progress indicator before sending, so the callback methods below can hide it.
     * Without an activity, nothing is shown or sent.
     */
    private fun postDispute(id: String, reason: String, text: String) {
        val activity = getActivity()

        if (activity != null) {
            ProgressUtils.show(activity)

            val apiController = ApiController.getInstanceWithDialog(activity)

            // This fragment is the callback, so the reply comes back through onDriverUpdate with a
            // SuccessResponse or through onRideEvent with an ErrorResponse.
            apiController?.dispatchRequest(RideMessage.create(id,reason,text).toJsonObject(), null, 81, this)
        }
    }

    /**
     * Returns silently when there is no home activity, so no dialog appears.
     */
    private fun showDisputeDialog() {
        val activity = getHomeActivity()

        if (activity == null) {
            return
        }

        val dialog = DisputeDetailDialog.create(activity)

        dialog.setGravity(Gravity.BOTTOM)

        dialog.setCallback(object : PairCallback {
            override fun onPairReady(title: String, detail: String?) {
                // Both parts are required. For example, title "Wrong fare" with an empty detail
                // only shows the toast and sends nothing.
                if (title.isEmpty() || detail.isNullOrEmpty()) {
                    MessageHelper.showToast("Please describe the reason")
                    return
                }

                // The !! cannot throw, because the check above returns on a null detail. rideId is
                // read from the companion and was set when the view was created.
                postDispute(rideId, title, detail!!)
            }
        })

        disputeDialog = dialog

        val app = BravoApplication.getApplicationOrNull()
        val currentActivity = app?.getCurrentActivity()

        // Skips showing the dialog when the app's current activity is already finishing.
        if (currentActivity?.isFinishing == true) {
            return
        }

        disputeDialog?.show()
    }

    /**
     * Hides the row when the amount is null or empty. Otherwise it shows the amount, a space and
     * the currency; for example "150.0" and "PKR" give "150.0 PKR". An empty currency leaves a
     * trailing space.
     */
    fun showAmountRow(rl: RelativeLayout, tv:TextView, amount:String?, currency:String) {
        if (amount == null || amount.isEmpty()) {
            rl.visibility = GONE
            return
        }

        tv.text = amount + " " + currency

        rl.visibility = VISIBLE
    }

    /**
     * On an error this only hides the progress indicator. The button stays enabled, so the driver
     * can try again.
     */
    override fun onRideEvent(event: ErrorResponse) {
        ProgressUtils.hide()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = getArguments()

        if (args != null) {
            val gson = Gson()
            ride = gson.fromJson(args.getString("data", ""), Ride::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.fragment_history_detail, container, false)

        disputeButton = view?.findViewById(R.id.dispute_button)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val ride = this.ride ?: return

        // Only an explicit true locks the button. Null and false leave it active.
        if(ride.isDispute != null) {
            if(ride.isDispute == true) {
                disputeButton?.isEnabled = false
                disputeButton?.text = "Disputed"
            }
        }

        // Written into the companion so the dialog callback can read it. Because it is shared by
        // all instances, it holds the id of the ride whose view was created last.
        rideId = ride.id.toString()

        requireView().findViewById<TextView>(R.id.tvPick).text = ride.pickupPoint?.address
        // Falls back to the will_guide string when the ride has no destination address.
        requireView().findViewById<TextView>(R.id.tvDrop).text =
            ride.destinationPoint?.address?.toString() ?: getString(R.string.will_guide)

        // The total here is always labelled "PKR", whatever fare.currency holds.
        if (ride.fare != null && ride.fare?.total != null) {
            requireView().findViewById<TextView>(R.id.tvtotal).text =
                ride.fare?.total?.toString() + " " + "PKR"
        } else {
            requireView().findViewById<TextView>(R.id.tvtotal).text = ""
        }

        // A missing actualKm shows "0.0". The next statement appends "km", so 12.5 becomes
        // "12.5km".
        requireView().findViewById<TextView>(R.id.tvkm).text =
            ride.actualKm?.toString() ?: 0.0.toString()
        requireView().findViewById<TextView>(R.id.tvkm).text =
            requireView().findViewById<TextView>(R.id.tvkm).text.toString() + "km"

        requireView().findViewById<TextView>(R.id.tvrider).text = ride.riderName

        requireView().findViewById<TextView>(R.id.tvstatus).text = "Ride Status : "+ ride.currentStatus

        // The breakdown panel is shown only when a fare exists, and each row inside it hides
        // itself when its amount is empty.
        if (ride.fare != null) {
            requireView().findViewById<LinearLayout>(R.id.faredet).visibility = VISIBLE

            val fare = ride.fare

            requireView().findViewById<TextView>(R.id.tv_base).text = fare?.base.toString() + " " + fare?.currency
            requireView().findViewById<TextView>(R.id.tv_date).text =
                NavigationUtils.formatDate(ride.createdAt?.toString().orEmpty())

            // Each row from here on needs fare.currency to be non-null once a fare exists, because
            // the !! throws otherwise.
            showAmountRow(requireView().findViewById(R.id.rl_balance), requireView().findViewById(
                R.id.tv_balance), fare?.riderBalance?.toString(), fare?.currency!!)

            showAmountRow(requireView().findViewById(R.id.rl_balance), requireView().findViewById(
                R.id.tv_balance), fare?.riderBalance?.toString(), fare?.currency!!)



            showAmountRow(requireView().findViewById(R.id.rl_due), requireView().findViewById(
                R.id.tv_due), NavigationUtils.formatAmount(fare?.due), fare?.currency!!)

            showAmountRow(requireView().findViewById(R.id.rl_online), requireView().findViewById(
                R.id.tv_online), fare?.riderOnline?.toString(), fare?.currency!!)

            showAmountRow(requireView().findViewById(R.id.rl_promo), requireView().findViewById(
                R.id.tv_promo), fare?.riderPromo?.toString(), fare?.currency!!)



            showAmountRow(requireView().findViewById(R.id.rl_totalAmount), requireView().findViewById(
                R.id.tv_total), fare!!.total?.toString(), fare.currency!!)

            // The peak row passes an empty currency, so a factor of 1.5 is shown as "1.5x ".
            showAmountRow(requireView().findViewById(R.id.rl_peak), requireView().findViewById(
                R.id.tv_peak), fare?.peakFactor?.toString()+"x", "")

            showAmountRow(requireView().findViewById(R.id.rl_actual), requireView().findViewById(
                R.id.tv_actual), NavigationUtils.formatAmount(fare?.actual), fare?.currency!!)

            showAmountRow(requireView().findViewById(R.id.rl_driver), requireView().findViewById(
                R.id.tv_driveearn), fare?.driverEarning?.toString(), fare?.currency!!)

            showAmountRow(requireView().findViewById(R.id.rl_company), requireView().findViewById(
                R.id.tv_compearn), fare?.riderCash?.toString(), fare?.currency!!)

            showAmountRow(requireView().findViewById(R.id.rl_remain), requireView().findViewById(
                R.id.tv_remain), fare?.riderRemaining?.toString(), fare?.currency!!)



        } else {
            // Without a fare, the whole breakdown is hidden, including the date.
            requireView().findViewById<LinearLayout>(R.id.faredet).visibility = GONE
        }

        // When offline, the click shows a snackbar and returns without opening the dialog. When
        // online, it opens the dispute dialog.
        disputeButton?.setSafeOnClickListener {

            if (!NetworkUtils.isNetworkConnected(BravoApplication.getApplicationOrNull())) {

                val activity = BravoApplication.getApplicationOrNull()?.getCurrentActivity()
                SnackbarUtils.showSnackbar(
                    activity,
                    activity?.window?.decorView?.rootView,
                    "No internet connection",
                    "close",
                    false
                )

                ProgressUtils.hide()
                return@setSafeOnClickListener

            }else{
                showDisputeDialog()
            }

        }

    }

    /**
     * Hides the progress indicator first, then checks connectivity again. On the connected path it
     * dismisses any snackbar, locks the button so a second dispute cannot be started, and shows a
     * centred confirmation. If the activity is gone, it returns after locking the button.
     */
    override fun onDriverUpdate(event: SuccessResponse) {
        ProgressUtils.hide()
        if (!NetworkUtils.isNetworkConnected(BravoApplication.getApplicationOrNull())) {

            val activity = BravoApplication.getApplicationOrNull()?.getCurrentActivity()
            SnackbarUtils.showSnackbar(
                activity,
                activity?.window?.decorView?.rootView,
                "No internet connection",
                "close",
                false
            )

            ProgressUtils.hide()
            return

        } else {
            SnackbarUtils.dismiss()
            disputeButton?.isEnabled = false
            disputeButton?.text = "Disputed"
            val dialog = DisputeSubmitDialog.create(getActivity() ?: return)
            dialog.setGravity(Gravity.CENTER)
            dialog.show()
        }
    }

    companion object {
        // Id of the ride shown last; sent along with a dispute
        lateinit var rideId: String

        /**
         * data must be the JSON of a Ride, because onCreate decodes it with Gson under the same
         * "data" key. The title comes from a string resource and is null when the application is
         * unavailable.
         */
        fun newInstance(data:String) :
                RideHistoryDetailFragment {
            val fragment = RideHistoryDetailFragment()

            val app = BravoApplication.getApplicationOrNull()
            fragment.setTitle(app?.getString(R.string.history_detail_title))

            val args = Bundle()
            args.putString("data", data)
            fragment.setArguments(args)

            return fragment
        }
    }

    /**
     * Only defers to the base class. The button reference from onCreateView is kept as it is.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
