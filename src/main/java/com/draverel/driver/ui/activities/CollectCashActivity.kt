/*
 * Records the cash a driver receives for the current ride and then closes that ride. The screen
 * never keeps the ride in a field. Each handler reads the saved ride again with
 * Ride.loadCurrent(). Requests go out through ApiController.dispatchRequest or
 * locationService.requestDriverAction with a numeric code. The answer comes back through the
 * RideCallback methods onDriverUpdate (success) or onRideEvent (failure), which branch on the same
 * code: 40 ends the ride, 42 submits the cash and 24 fetches the support contact. After a cash
 * submission succeeds, a rating dialog opens, and dismissing it clears the ride, restarts at
 * HomeActivity and resends the last location.
 */
package com.draverel.driver.ui.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.ResourceIds
import com.draverel.driver.api.CashPaymentRequest
import com.draverel.driver.api.ErrorResponse
import com.draverel.driver.api.HelpContent
import com.draverel.driver.api.SuccessResponse
import com.draverel.driver.api.model.ApiResponse
import com.draverel.driver.api2.ApiController
import com.draverel.driver.api2.RideCallback
import com.draverel.driver.addbank.RatingDialog
import com.draverel.driver.g.ride.Ride
import com.draverel.driver.g.ride.RideEnvelope
import com.draverel.driver.g.ride.RideEvent
import com.draverel.driver.utils.CommonUtils
import com.draverel.driver.utils.ProgressUtils
import com.draverel.driver.utils.SnackbarUtils

class CollectCashActivity : BaseActivity(), RideCallback {
    val numberPattern = "[\\x00-\\x20]*[+-]?(((((\\p{Digit}+)(\\.)?((\\p{Digit}+)?)" +
        "([eE][+-]?(\\p{Digit}+))?)|(\\.((\\p{Digit}+))([eE][+-]?(\\p{Digit}+))?)|" +
        "(((0[xX](\\p{XDigit}+)(\\.)?)|(0[xX](\\p{XDigit}+)?(\\.)" +
        "(\\p{XDigit}+)))[pP][+-]?(\\p{Digit}+)))[fFdD]?))[\\x00-\\x20]*"



    /**
     * Handles a failed request. For code 40 the end-ride button comes back and the details card is
     * hidden, so the driver can retry ending the ride. For every code, the server message is shown
     * in a snackbar anchored to the submit button.
     */
    override fun onRideEvent(event: ErrorResponse) {
        ProgressUtils.hide()
        if (event.code == 40) {
            val btn = findViewById<Button>(ResourceIds.endRide)
            btn.visibility = View.VISIBLE
            val card = findViewById<CardView>(ResourceIds.details)
            card.visibility = View.GONE
        }
        SnackbarUtils.show(
            this@CollectCashActivity,
            findViewById<Button>(ResourceIds.submitBtn),
            event.message,
            "close",
            false
        )
    }

    /**
     * Back is blocked only when a current ride exists and its status equals End, ignoring case,
     * which means the cash is still owed. With no ride, or in any other status, the default back
     * behaviour runs.
     */
    override fun onBackPressed() {
        if (Ride.loadCurrent() != null) {
            val ride = Ride.loadCurrent()!!
            if (!ride.currentStatus.equals(
                    RideEvent.End.toString(),
                    ignoreCase = true
                )
            ) {
                super.onBackPressed()
                return
            } else {
                SnackbarUtils.show(
                    this@CollectCashActivity,
                    findViewById<Button>(ResourceIds.submitBtn),
                    getString(R.string.you_have_to_collect_cash_first),
                    "close",
                    false
                )
                return
            }
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collect_cash)

        // Registers this screen as the application's current activity.
        BravoApplication.getApplicationOrNull()?.setCurrentActivity(this)
        val toolbar = findViewById<Toolbar>(ResourceIds.toolbar)
        toolbar?.let {
            val title = it.findViewById<TextView>(ResourceIds.toolbarTitle)
            title?.text = getString(R.string.collect_cash)
        }
        toolbar?.findViewById<ImageButton>(ResourceIds.toolbarButton)?.visibility = View.GONE
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val currentRide = Ride.loadCurrent()
        val amountReceived = findViewById<EditText>(R.id.amountReceived)
        // The end-ride button starts hidden and only reappears after a code 40 failure in
        // onRideEvent.
        findViewById<Button>(ResourceIds.endRide)?.visibility = View.GONE
        findViewById<Button>(ResourceIds.endRide)?.setOnClickListener {
            // Code 40 goes through the location service rather than ApiController, and its result
            // still arrives in onDriverUpdate or onRideEvent because this activity is passed as
            // the callback.
            BravoApplication.getApplicationOrNull()?.locationService?.requestDriverAction(40, this, true)
        }

        bindRideSummary(currentRide)
        amountReceived.addTextChangedListener(AmountWatcher(amountReceived))
        findViewById<Button>(ResourceIds.submitBtn)?.let {
            setSafeOnClickListener(it) {
                if (amountReceived.text.toString().trim().isEmpty()) {
                    SnackbarUtils.show(
                        this@CollectCashActivity,
                        findViewById<Button>(ResourceIds.submitBtn),
                        getString(R.string.kindly_add_amount_first),
                        "close",
                        false
                    )
                } else if (amountReceived.text.toString().matches(Regex(numberPattern))) {
                    val amount = amountReceived.text.toString().toDouble()
                    if (Ride.loadCurrent() != null) {
                    // A ride with nothing to collect also accepts an amount of zero
                    val isWalletFailOver = (Ride.loadCurrent()?.collectCash?.toString()).equals("0.0")
                        // For a normal ride the amount must be above zero. When the ride's cash
                        // due prints as "0.0", zero is also accepted, so an amount of 0 is allowed
                        // only in that case.
                        if (!isWalletFailOver) {
                            if (amount > 0) {
                                ProgressUtils.show(this@CollectCashActivity)
                                // Code 42 submits the ride id and the amount. The result is
                                // handled in onDriverUpdate, which shows the rating dialog.
                                ApiController.getInstanceOrNull(this@CollectCashActivity)?.let { controller ->
                                    controller.dispatchRequest(
                                        CashPaymentRequest.create(
                                            Ride.loadCurrent()!!.id, amount
                                        ).toJson(),
                                        null, 42, this@CollectCashActivity
                                    )
                                }
                            } else {
                                // The error is set on the field itself, so it shows next to the
                                // input rather than in a snackbar.
                                amountReceived.error = getString(R.string.cash_cant_be_zero)
                            }
                        } else {
                            if (amount >= 0) {
                                ProgressUtils.show(this@CollectCashActivity)
                                ApiController.getInstanceOrNull(this@CollectCashActivity)?.let { controller ->
                                    controller.dispatchRequest(
                                        CashPaymentRequest.create(
                                            Ride.loadCurrent()!!.id, amount
                                        ).toJson(),
                                        null, 42, this@CollectCashActivity
                                    )
                                }
                            } else {
                                amountReceived.error = getString(R.string.cash_cant_be_zero)
                            }
                        }
                    }
                } else {
                    // Reached for text the number pattern rejects, such as "12,5".
                    amountReceived.error = getString(R.string.cant_calculat_please_enter_amount_again)
                }
            }
        }
        // When a support contact is saved, the button opens the dialer with it. Otherwise it only
        // starts a code 24 fetch, and the driver has to tap again once the contact is saved.
        setSafeOnClickListener(findViewById<Button>(ResourceIds.callBtn)) {
            HelpContent.load()?.let {
                val callerNumber = Uri.parse("tel:" + it.driverHelpContact)
                startActivity(Intent(Intent.ACTION_DIAL, callerNumber))
            } ?: fetchSupportContact()
        }

        // Fetches the contact ahead of time so that the first tap usually dials straight away.
        if (HelpContent.load() == null) {
            fetchSupportContact()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow goes through onBackPressed, so the same rule that blocks
            // leaving before collecting cash applies here.
            android.R.id.home -> {
                onBackPressed()
                return true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDriverUpdate(event: SuccessResponse) {
        ProgressUtils.hide()
        val msgCode = event.code
        var ride = Ride.loadCurrent()
        // The end-ride request succeeded. The local ride is first marked End and synced. It is
        // then replaced with the ride parsed from the response body and bound again, so the
        // amounts shown come from the server's reply.
        if (msgCode == 40)  {
            val card = findViewById<CardView>(ResourceIds.details)
            card.visibility = View.VISIBLE
            ride?.let {
                it.updateStatus(RideEvent.End.toString())
                it.syncRide()
            }
            // The body is cast to ApiResponse without a type check. If the envelope holds no ride,
            // bindRideSummary receives null and hides the promo row.
            ride = CommonUtils.deserialize(event.body as ApiResponse<Any>, RideEnvelope::class.java).ride
            bindRideSummary(ride)
            ride?.syncRide()
        } else if (msgCode == 42) {
            ride?.let {
                it.updateStatus(RideEvent.CashCollected.toString())
                val dialog = RatingDialog.factory.createRating(this)
                // Cleanup waits for the dialog to be dismissed, so the ride stays current until
                // then. After that the ride is cleared, HomeActivity opens and the last location
                // is resent.
                dialog.callback = object : com.draverel.driver.callback.RatingDismissListener {
                    override fun onDismiss() {
                        it.clearCurrent()
                        navigateHome()
                        sendLastLocation()
                    }
                }
                dialog.ride = ride
                dialog.gravity = Gravity.CENTER
                dialog.createDialog()
            }
        } else if (msgCode == 24) {
            // Once saved, HelpContent.load() returns these details, so the call button dials instead
            // of fetching again.
            CommonUtils.deserialize(event.body as ApiResponse<Any>, HelpContent::class.java).save()
        }
    }

    /**
     * Code 24 carries no body. The reply is saved as HelpContent in onDriverUpdate.
     */
    private fun fetchSupportContact() {
        ProgressUtils.show(this@CollectCashActivity)
        ApiController.getInstanceOrNull(this@CollectCashActivity)?.let {
            it.dispatchRequest(
                null,
                null,
                24,
                this@CollectCashActivity
            )
        }
    }

    private fun sendLastLocation() {
        // LocationSender holds no reference to this activity, so the post still runs correctly 250
        // ms later, after navigateHome has called finishAffinity.
        Handler(Looper.getMainLooper()).postDelayed(LocationSender, 250L)
    }

    private fun navigateHome() {
        // The flags start HomeActivity as the root of a fresh task. finishAffinity then closes
        // this activity and the ones below it in the same task.
        val intent = Intent(applicationContext, HomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
        finishAffinity()
    }

    /** Fills the amount, fare, fare difference and promo rows for the given ride. */
    private fun bindRideSummary(ride: Ride?) {
        // The collect, total and difference rows are filled only when the ride has a collectCash
        // value. For example, with collectCash 300 and a fare total of 350, the difference row
        // shows "PKR 50.0". With a total of 300 or less, the row is hidden.
        ride?.collectCash?.toDouble()?.let { collectcash ->
            findViewById<TextView?>(ResourceIds.pleaseCollectText)?.text =
                "${getString(R.string.please_collect)} PKR $collectcash ${getString(R.string.from)} ${ride.riderName}"

            findViewById<TextView?>(ResourceIds.totalFareText)?.text = "PKR ${ride.fare?.total}"
            findViewById<TextView?>(ResourceIds.cashToCollectText)?.text = "PKR $collectcash"

            if (ride.fare != null && ride.fare!!.total!! > collectcash) {
                findViewById<LinearLayout?>(ResourceIds.fareDifferenceLayout)?.visibility = View.VISIBLE
                findViewById<TextView?>(ResourceIds.fareDifferenceText)?.text = "PKR ${ride.fare?.total?.minus(collectcash)}"
            } else {
                findViewById<LinearLayout?>(ResourceIds.fareDifferenceLayout)?.visibility = View.GONE
                // The hidden difference text is reset to "?" so a stale value from an earlier bind
                // does not remain.
                findViewById<TextView?>(ResourceIds.fareDifferenceText)?.text = "?"
            }
        }
        // Show the promo row only when a promo amount is present.
        if (ride != null && ride.fare != null && ride.fare!!.riderPromo != null) {
            findViewById<LinearLayout?>(ResourceIds.promoLayout)?.visibility = View.VISIBLE
            findViewById<TextView?>(ResourceIds.promoText)?.text = "PKR ${ride.fare?.riderPromo}"
        } else {
            findViewById<LinearLayout?>(ResourceIds.promoLayout)?.visibility = View.GONE
        }
    }

    /**
     * Feeds the location service's last known location back into its own onLocationUpdate. It does
     * nothing when the application, the service or the location is null.
     */
    private object LocationSender : Runnable {
        override fun run() {
            BravoApplication.getApplicationOrNull()?.let {
                it.locationService?.lastLocation?.let { location ->
                    BravoApplication.getApplicationOrNull()?.locationService?.onLocationUpdate(
                        location
                    )
                }
            }
        }
    }
}

/**
 * Watches the amount field for the exact text "00". Text such as "000", "100" or "0" is left
 * unchanged.
 */
class AmountWatcher(private val amountField: EditText) : TextWatcher {

    override fun afterTextChanged(s: Editable) {

        // Clear the field when "00" is entered
        if (s.toString().length == 2 && s.toString() == "00") {
            // setText runs afterTextChanged again with empty text, which fails the check, so the
            // clearing does not loop.
            amountField.setText("")
        }
    }

    override fun beforeTextChanged(
        s: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun onTextChanged(
        s: CharSequence,
        start: Int,
        before: Int,
        count: Int
    ) {

    }
}
