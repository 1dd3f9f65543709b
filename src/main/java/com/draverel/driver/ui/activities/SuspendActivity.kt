/*
 * Shows the suspended-for-low-balance screen and keeps it current by sending two requests through
 * ApiController with this activity as the RideCallback: code 63 fetches the support contact and
 * code 25 fetches the driver's balance. Cached HelpContent and DriverProfile values fill the
 * screen first, and each reply saves its result and switches the button, spinner and top-up card
 * between their visible states. onResume clicks the refresh area, which sends both requests again.
 * When a balance reply says the driver is no longer suspended, the stored suspension is cleared
 * and HomeActivity replaces the whole task.
 */
package com.draverel.driver.ui.activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.ResourceIds
import com.draverel.driver.SharedPrefs
import com.draverel.driver.api.DriverProfile
import com.draverel.driver.api.ErrorResponse
import com.draverel.driver.api.HelpContent
import com.draverel.driver.api.SuccessResponse
import com.draverel.driver.api.model.ApiResponse
import com.draverel.driver.user.UserSession
import com.draverel.driver.api2.ApiController
import com.draverel.driver.api2.RideCallback
import com.draverel.driver.utils.CommonUtils
import com.draverel.driver.utils.NetworkUtils
import com.draverel.driver.utils.ProgressUtils
import com.draverel.driver.utils.SnackbarUtils

class SuspendActivity : BaseActivity(), RideCallback {

    /**
     * Readable from outside but only replaced here, by the cached contact in onCreate or by a
     * code-63 reply. The dial button reads driverHelpContact from it.
     */
    var contactInfo: HelpContent? = HelpContent()
        private set
    private lateinit var suspendMessage: TextView
    private lateinit var refreshLayout: RelativeLayout
    private lateinit var contactSupportButton: Button
    private lateinit var contactProgress: ProgressBar
    private lateinit var logoutButton:Button
    private lateinit var addAmountCard:CardView
    /**
     * Sends the code-63 request only when HelpContent.load() finds nothing saved. Once a reply has
     * been saved, refreshing never asks for the contact again. Without an ApiController instance
     * no request goes out, and the spinner stays up.
     */
    private fun fetchSupportContact() {
        val help = HelpContent.load()
        if (help == null) {
            contactSupportButton.visibility = View.GONE
            contactProgress.visibility = View.VISIBLE
            val controller = ApiController.getInstanceOrNull(this)
            controller?.dispatchRequest(null, null, 63, this)
        }
    }

    /**
     * The progress shown here is hidden at the start of both onDriverUpdate and onRideEvent,
     * whichever answers the code-25 request.
     */
    private fun fetchAccountBalance() {
        ProgressUtils.show(this)
        val controller = ApiController.getInstanceOrNull(this)
        controller?.dispatchRequest(null, null, 25, this)
    }

    /**
     * Asks before logging out. On "yes" the connection is checked first. When offline, a snackbar
     * appears on whatever activity the application reports as current, and the session is kept.
     * When online, the app logs out and opens LoginActivity in a new task with the stack above it
     * cleared, then this activity finishes.
     */
    private fun confirmLogout() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources
            .getString(R.string.logout_alert_title))
        builder.setMessage(resources
            .getString(R.string.logout_body_desc))
        builder.setPositiveButton(resources
            .getString(R.string.yes)) { _, _ ->
            if (!NetworkUtils.isNetworkConnected(
                    BravoApplication.applicationOrNull
                )
            ) {
                val currentActivity = BravoApplication.applicationOrNull?.currentActivity
                SnackbarUtils.show(currentActivity,
                    currentActivity?.window?.decorView?.rootView,
                    "No or weak internet! unable to logout", "close", false)
                // Returns only from the button lambda, so logout is skipped. The dialog still
                // closes as usual after a button press.
                return@setPositiveButton
            }

            SnackbarUtils.dismiss()
            BravoApplication.applicationOrNull?.logout()
            val intent = Intent(applicationContext, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        }
        builder.setNegativeButton(resources
            .getString(R.string.cancel), DismissListener)
        val dialog = builder.create()
        // The dialog is not shown once the activity is finishing, since its window would belong to
        // an activity that is going away.
        if (!isFinishing) {
            dialog.show()
        }
    }

    /**
     * Stateless singleton shared by every dialog built here. It dismisses whichever dialog it is
     * handed.
     */
    private object DismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
    /**
     * Starts HomeActivity in a fresh task. finishAffinity also closes this activity and the ones
     * below it with the same affinity, so back cannot return to the suspension screen.
     */
    fun goHome(){
        val intent = Intent(applicationContext, HomeActivity::class.java)
        // The flags are added to each other, so all four stay set
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
        finishAffinity()
    }

    /**
     * Any failed request of either code lands here, so the refresh area is shown. Only a failed
     * contact request (63) hides the contact and top-up, which its next reply shows again.
     */
    override fun onRideEvent(event: ErrorResponse) {
        ProgressUtils.hide()
        if (event.code == 63) {
            contactSupportButton.visibility = View.GONE
            contactProgress.visibility = View.VISIBLE
            addAmountCard.visibility = View.GONE
        }
        refreshLayout.visibility = View.VISIBLE
    }

    override fun onDriverUpdate(event: SuccessResponse) {
        ProgressUtils.hide()
        val code = event.code
        // The cast assumes every success body is an ApiResponse. Any other type throws here.
        val apiResponse = event.body as ApiResponse<*>
        // 63 answers the support contact request, 25 the balance request
        if (code == 63) {
            // Saving the contact makes HelpContent.load() return it, so later fetchSupportContact
            // calls send nothing.
            contactInfo = CommonUtils.deserialize(apiResponse, HelpContent::class.java)
            contactInfo?.save()
            contactSupportButton.visibility = View.VISIBLE
            contactProgress.visibility = View.GONE
            addAmountCard.visibility = View.VISIBLE
        } else if (code == 25) {
            val profile = CommonUtils.deserialize(apiResponse, DriverProfile::class.java)
            // The saved profile lets the next onCreate show the balance from
            // DriverProfile.loadOrCreate() without a request.
            profile.save()
            // For example, a balance of "150" reads "...due to low balance  150 PKR.Please deposit
            // money."
            suspendMessage.text = "Your account is suspended due to low balance  " + profile.balance+" PKR.Please deposit money."
            // The server reports the driver as no longer suspended. suspendedAt is cleared on the
            // stored user, the "suspend" flag is reset, and the app goes home. Without a saved
            // session or user info, the screen stays as it is.
            if(!profile.isUserSuspended)
            {
                val session = UserSession.loadSession()
                val info = session?.userInfo
                if(info!=null){
                    info.setSuspendedAt(null)
                    info.saveUser()
                    SharedPrefs.putBoolean("suspend", false)
                    goHome()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_suspend)
        // Registering as current activity gives confirmLogout's offline snackbar a window to
        // attach to.
        BravoApplication.applicationOrNull?.currentActivity = this
        setSupportActionBar(findViewById<Toolbar>(ResourceIds.toolbar))
        suspendMessage = findViewById(R.id.tvSuspend)
        addAmountCard = findViewById(R.id.cv_add_amount)
        val supportLayout = findViewById<RelativeLayout>(R.id.rlContactSupport)
        contactProgress = findViewById(R.id.pbContactSupport)
        contactSupportButton = findViewById(R.id.btnContactSupport)
        refreshLayout = findViewById(R.id.rl_refresh)
        logoutButton = findViewById(R.id.btnLogout)
        contactSupportButton.visibility = View.GONE
        contactProgress.visibility = View.VISIBLE
        addAmountCard.visibility = View.VISIBLE
        // A stored non-empty balance fills the message without a request. Otherwise it is fetched,
        // and the reply fills it.
        if(DriverProfile.loadOrCreate().balance!=null && DriverProfile.loadOrCreate().balance.isNotEmpty())
            suspendMessage.text = "Your account is suspended due to low balance  " + DriverProfile.loadOrCreate().balance+" PKR.Please deposit money."
        else{
            fetchAccountBalance()
        }
        contactSupportButton.setOnClickListener {
            // ACTION_DIAL only opens the dialer with the number typed in; the user must still
            // place the call.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contactInfo?.driverHelpContact))
            startActivity(intent)
        }
        // With a saved contact, the dial button and top-up card are shown right away. Otherwise
        // both stay hidden until a code-63 reply arrives.
        if (HelpContent.load() != null) {
            contactInfo = HelpContent.load()
            contactSupportButton.visibility = View.VISIBLE
            contactProgress.visibility = View.GONE
            addAmountCard.visibility = View.VISIBLE
        } else {
            contactSupportButton.visibility = View.GONE
            contactProgress.visibility = View.VISIBLE
            addAmountCard.visibility = View.GONE
            fetchSupportContact()
        }
        // Refreshing re-runs both fetches. The contact fetch does nothing once a contact is saved.
        refreshLayout.setOnClickListener {
            fetchSupportContact()
            fetchAccountBalance()
        }
        // The logout button exists only while the "IsLoggedIn" preference is true.
        val isLoggedIn = SharedPrefs.getBoolean("IsLoggedIn")
        if (isLoggedIn) {
            logoutButton.visibility = View.VISIBLE
            logoutButton.setOnClickListener { confirmLogout() }
        } else {
            logoutButton.visibility = View.GONE
        }
        // The top-up screen opens with request code 101. onActivityResult only calls super, and
        // the refresh in onResume fetches the new balance when the user comes back.
        setSafeOnClickListener(addAmountCard){
            val intent = Intent(this,SuspendAddAmountActivity::class.java)
            startActivityForResult(intent,101)
        }
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs right after onCreate, so the balance is requested on every return to
        // this screen, even when a cached value was shown.
        refreshLayout?.performClick()
    }
}
