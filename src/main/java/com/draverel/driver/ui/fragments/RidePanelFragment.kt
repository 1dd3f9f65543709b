/*
 * Builds the panel's text and buttons from the stored current ride each time updateStatus runs,
 * with nextAction turning the status into the code of the next step. Taps go to the location
 * service's requestDriverAction. Its reply returns here, or to RideFragment for accept, after the
 * service has stored the updated ride, so updateStatus just reloads it. The map is reached through
 * the parent RideFragment. The route goes through the RouteHelper kept in the companion, which the
 * sticky route event feeds.
 */
package com.draverel.driver.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.addbank.CancelDialog
import com.draverel.driver.api.ErrorResponse
import com.draverel.driver.api.SuccessResponse
import com.draverel.driver.api.model.route.Routes
import com.draverel.driver.api2.RideCallback
import com.draverel.driver.callback.StringCallback
import com.draverel.driver.g.ride.Ride
import com.draverel.driver.g.ride.RideEvent
import com.draverel.driver.ui.activities.CollectCashActivity
import com.draverel.driver.utils.ProgressUtils
import com.draverel.driver.utils.RouteHelper
import com.draverel.driver.utils.SnackbarUtils
import com.google.android.gms.maps.SupportMapFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The ride panel in the home screen's bottom sheet: rider, pickup, drop-off, fare and the next
 * action for the current ride's status (accept 37, arrived 38, start 39, end 40, then cash
 * collection; cancel 41 with a reason). The marker is drawn through RideFragment, the route the
 * location service posts (74) through RouteHelper.
 */
class RidePanelFragment : BaseFragment(), RideCallback {

    /**
     * Set by create for a panel built outside a RideFragment; rideFragment prefers the real parent
     * when there is one.
     */
    private var parentRide: RideFragment? = null

    private val rideFragment: RideFragment?
        get() = parentFragment as? RideFragment ?: parentRide

    companion object Factory {
        // Kept with the map, so a panel made only to call clearRide reaches the drawn route.
        private var routeHelper: RouteHelper? = null

        fun create(parent: RideFragment): RidePanelFragment {
            val fragment = RidePanelFragment()
            fragment.parentRide = parent
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ride_panel, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btnRideAction).setSafeOnClickListener { sendNextAction() }
        view.findViewById<Button>(R.id.btnRideCancel).setSafeOnClickListener { askCancelReason() }
        // The map sits among RideFragment's child fragments, so nothing is drawn when the panel
        // has no RideFragment.
        val mapFragment = rideFragment?.childFragmentManager?.findFragmentById(R.id.frg) as SupportMapFragment?
        mapFragment?.getMapAsync { map ->
            routeHelper = RouteHelper(map)
            // A route posted before the map was ready is drawn here, once the helper exists.
            EventBus.getDefault().getStickyEvent(Routes::class.java)?.let { routeHelper?.drawRoute(it) }
            rideFragment?.drawRideMarker(Ride.loadCurrent())
        }
        // An empty status matches no action, so both buttons stay hidden until a ride is stored.
        updateStatus(Ride.loadCurrent()?.getCurrentStatus() ?: "")
    }

    override fun onStart() {
        super.onStart()
        // Checked because EventBus throws when the same subscriber registers twice; registering
        // delivers the latest sticky route to onRoute at once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        super.onStop()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the shared route as the view goes; a new view redraws it from the sticky event in
        // onViewCreated.
        routeHelper?.clearRoutes()
    }

    /**
     * The route to the ride's next point, fetched by the location service on accept and start.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onRoute(route: Routes) {
        // Skipped until the map is ready; onViewCreated then draws the sticky copy.
        routeHelper?.drawRoute(route)
    }

    /**
     * Shows the current ride with the action its status allows next.
     */
    fun updateStatus(status: String) {
        // Skipped when the view is gone, e.g. when a reply arrives after the panel's view was
        // destroyed.
        val view = view ?: return
        val ride = Ride.loadCurrent()
        view.findViewById<TextView>(R.id.tvRiderName).text = ride?.riderName
        view.findViewById<TextView>(R.id.tvRideStatus).text = status
        view.findViewById<TextView>(R.id.tvPickupAddress).text = ride?.pickupPoint?.address
        view.findViewById<TextView>(R.id.tvDropoffAddress).text =
            ride?.destinationPoint?.address ?: getString(R.string.will_guide)
        val total = ride?.fare?.total
        // A final total wins over the estimate, e.g. a total of 450 shows "450 PKR"; with neither,
        // the field is blank.
        view.findViewById<TextView>(R.id.tvRideFare).text =
            if (total != null) "$total PKR" else ride?.estimateFare ?: ""

        val action = view.findViewById<Button>(R.id.btnRideAction)
        // Example: status "Arrived" gives 39, so the button reads "Start Ride"; an unknown status
        // gives 0 and hides the button.
        val label = when (nextAction(status)) {
            37 -> "Accept Ride"
            38 -> "Arrived"
            39 -> "Start Ride"
            40 -> "End Ride"
            42 -> "Collect Cash"
            else -> null
        }
        action.text = label
        action.visibility = if (label != null) View.VISIBLE else View.GONE
        // Cancel is offered from acceptance until the ride starts; once started, the panel offers
        // no cancel.
        view.findViewById<Button>(R.id.btnRideCancel).visibility =
            if (nextAction(status) == 38 || nextAction(status) == 39) View.VISIBLE else View.GONE

        rideFragment?.drawRideMarker(ride)
        // The navigation button leads to the pickup, then to the destination.
        rideFragment?.setFabVisible(nextAction(status) in 38..40)
    }

    /**
     * Takes the ride's marker and route off the map.
     */
    fun clearRide() {
        routeHelper?.clearRoutes()
        rideFragment?.clearMapOverlays()
    }

    private fun nextAction(status: String): Int {
        return when {
            isStatus(status, RideEvent.Request, RideEvent.Assign) -> 37
            isStatus(status, RideEvent.Accept, RideEvent.Arriving) -> 38
            isStatus(status, RideEvent.Arrived, RideEvent.Waiting) -> 39
            isStatus(status, RideEvent.Start, RideEvent.Traveling) -> 40
            isStatus(status, RideEvent.End) -> 42
            else -> 0
        }
    }

    private fun isStatus(status: String, vararg events: RideEvent): Boolean {
        return events.any { status.equals(it.toString(), ignoreCase = true) }
    }

    private fun sendNextAction() {
        val code = nextAction(Ride.loadCurrent()?.getCurrentStatus() ?: "")
        // 42 is never sent to the server; it only opens the cash collection screen.
        if (code == 42) {
            openCashCollection()
            return
        }
        // Without a running location service the tap does nothing and no progress is shown.
        val service = BravoApplication.applicationOrNull?.locationService ?: return
        when (code) {
            // RideFragment handles the accept reply, as for the request dialog's button.
            37 -> service.requestDriverAction(37, rideFragment ?: this, true)
            38, 39, 40 -> service.requestDriverAction(code, this, true)
        }
    }

    private fun askCancelReason() {
        val activity = activity ?: return
        CancelDialog.create(activity).setCallback(object : StringCallback {
            override fun onValue(value: String) {
                // The chosen reason is sent as the cancel feedback; the 41 branch of
                // onDriverUpdate then closes the ride locally.
                BravoApplication.applicationOrNull?.locationService?.requestDriverAction(41, this@RidePanelFragment, true, value)
            }
        }).show()
    }

    private fun openCashCollection() {
        val activity = activity ?: return
        activity.startActivity(Intent(activity, CollectCashActivity::class.java))
    }

    override fun onRideEvent(event: ErrorResponse) {
        // Hides the progress that requestDriverAction showed before reporting the error.
        ProgressUtils.hide()
        SnackbarUtils.show(activity, view, event.message, "close", false)
    }

    /**
     * The location service has stored the ride the reply carries before this runs.
     */
    override fun onDriverUpdate(event: SuccessResponse) {
        ProgressUtils.hide()
        when (event.code) {
            40 -> {
                updateStatus(Ride.loadCurrent()?.getCurrentStatus() ?: "")
                // After ending, the panel shows the new status and goes straight to cash
                // collection.
                openCashCollection()
            }
            // The cancel was accepted, so the service closes the ride here and resets the map.
            41 -> BravoApplication.applicationOrNull?.locationService?.cancelRide()
            else -> updateStatus(Ride.loadCurrent()?.getCurrentStatus() ?: "")
        }
    }
}
