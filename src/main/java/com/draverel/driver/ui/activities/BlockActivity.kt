/*
 * Shows a support-contact panel and an optional logout button, filling the panel from the API
 * controller's request 63 and from any locally stored HelpContent. onCreate binds the views, hides
 * both panels, sends the request, and shows a stored copy at once if one exists. The RideCallback
 * methods then either show the fresh contact and save it, or switch to the refresh panel so the
 * user can retry. contactInfo is shared by the stored-copy path, the success callback and the dial
 * listener. Logout goes through a confirmation dialog.
 */
package com.draverel.driver.ui.activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.ResourceIds
import com.draverel.driver.SharedPrefs
import com.draverel.driver.api.ErrorResponse
import com.draverel.driver.api.HelpContent
import com.draverel.driver.api.SuccessResponse
import com.draverel.driver.api.model.ApiResponse
import com.draverel.driver.api2.ApiController
import com.draverel.driver.api2.RideCallback
import com.draverel.driver.utils.AppConfig
import com.draverel.driver.utils.CommonUtils
import com.draverel.driver.utils.ProgressUtils

class BlockActivity : BaseActivity() , RideCallback {

    /**
     * Companion members may call this class's private methods, so these let the click listeners
     * reach loadContactInfo and confirmLogout.
     */
    companion object {
        fun refreshContact(activity: BlockActivity) {
            activity.loadContactInfo()
        }

        fun logoutOnClick(activity: BlockActivity) {
            activity.confirmLogout()
        }
    }
    private lateinit var refreshLayout: RelativeLayout
    private lateinit var contactLayout: RelativeLayout
    private lateinit var contactText: TextView
    private lateinit var logoutButton: Button
    /**
     * Starts as an empty HelpContent, is replaced by the stored copy in onCreate and by each
     * successful code-63 response, and is read by the dial listener through getContactInfo.
     */
    private var contactInfo: HelpContent? = HelpContent()

    /**
     * Every error response lands here, whatever request caused it, and swaps the contact panel for
     * the refresh panel so a tap can retry.
     */
    override fun onRideEvent(response: ErrorResponse) {
        ProgressUtils.hide()
        contactLayout.visibility = View.GONE
        refreshLayout.visibility = View.VISIBLE
    }

    override fun onDriverUpdate(response: SuccessResponse) {
        ProgressUtils.hide()
        // Responses with any code other than 63 only hide the progress indicator.
        val code: Int = (response.code)
        val apiResponse = response.body as ApiResponse<*>
        // 63: help content request
        if (code == 63) {
            contactInfo = CommonUtils.deserialize(apiResponse, HelpContent::class.java)
            // Saving lets the next onCreate show this contact before its own request returns.
            contactInfo?.save()

            // Three lines: the support prompt, "@" plus the contact, then the issue note.
            contactText.text = resources.getString(R.string.please_to_contact_support) + " \n" +
                    "@" + contactInfo?.driverHelpContact + "\n" +
                    resources.getString(R.string.in_case_of_any_issue)
            contactLayout.visibility = View.VISIBLE
            refreshLayout.visibility = View.GONE
        }
    }

    private fun loadContactInfo() {
        ProgressUtils.show(this)
        // Progress is shown before this lookup; if no controller instance is returned, no request
        // is sent and neither callback runs to hide it.
        val controller: ApiController? = ApiController.getInstanceOrNull(this)
        controller?.dispatchRequest(null, null, 63, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_block)
        BravoApplication.getInstance()?.setCurrentActivity(this)
        setSupportActionBar(findViewById<Toolbar>(ResourceIds.toolbar))
        contactText =  findViewById(R.id.tvContact)
        refreshLayout =  findViewById(R.id.rl_refresh)
        contactLayout = findViewById(R.id.rl_Contact)
        logoutButton = findViewById(R.id.btnLogout)
        // Both panels start hidden, so nothing shows until the stored copy or a callback picks
        // one.
        contactLayout.visibility = View.GONE
        refreshLayout.visibility= View.GONE
        loadContactInfo()
        contactLayout.setOnClickListener { v ->

            val callIntent =
                Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getContactInfo()?.driverHelpContact))

            startActivity(callIntent)
        }
        // The stored copy is shown while the request is still pending; a later code-63 response
        // overwrites both the text and contactInfo.
        if(HelpContent.load() != null){
            contactInfo = HelpContent.load()
            // The panel is made visible even when the stored contact is null, leaving the layout's
            // default text.
            if(contactInfo?.driverHelpContact != null) {
                contactText.text = resources.getString(R.string.tap_to_contact_support) + " \n" +
                        "@" + contactInfo?.driverHelpContact + "\n" +
                        resources.getString(R.string.in_case_of_any_issue)
            }
            contactLayout.visibility = View.VISIBLE
            refreshLayout.visibility= View.GONE
        }
        refreshLayout.setOnClickListener { v ->  refreshContact(this)}
        // The logout button is shown and wired only when the "IsLoggedIn" preference is true.
        val isLoggedIn: Boolean = SharedPrefs.getBoolean("IsLoggedIn")
        if (isLoggedIn) {
            logoutButton.visibility= View.VISIBLE
            logoutButton.setOnClickListener { v -> logoutOnClick(this)}
        } else {
            logoutButton.visibility = View.GONE
        }
    }

    object LogoutConfirmListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            (BravoApplication.getInstance())?.showMessageOrLogout(AppConfig.noInternetMessage)
        }
    }

    object CancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            // The negative button only closes the dialog; nothing else changes.
            dialog?.dismiss()
        }
    }

    private fun confirmLogout(){
      val  builder = AlertDialog.Builder(this)

        builder.setTitle(resources.getString(R.string.logout_alert_title))
        builder.setMessage(resources.getString(R.string.logout_body_desc))
        builder.setPositiveButton(resources.getString(R.string.yes),LogoutConfirmListener)
        builder.setNegativeButton(resources.getString(R.string.cancel),CancelListener)
        val alertDialog: AlertDialog = builder.create()

        // Showing a dialog on a finishing activity can fail because its window is going away, so
        // it is skipped then.
        if(!isFinishing)
            alertDialog.show()
    }

    fun getContactInfo(): HelpContent? {
        return contactInfo
    }
}
