/*
 * Shows the signed-in driver's account screen: the profile photo, name, contact details and an
 * email action button, all read from the stored session each time they are bound. onViewCreated
 * binds the data and wires the clicks. onResume binds again and shows an Edit action in the host
 * activity's toolbar, which onPause and onDestroy blank and hide. The email button's label doubles
 * as state: updateVerifyButton writes it and getVerifyState reads it back as a number for the
 * verification screen. As a RideCallback, it hides the progress indicator on each reply, then
 * refreshes the shown fields, opens the OTP screen, or shows the error in a snackbar.
 */
package com.draverel.driver.ui.fragments

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.draverel.driver.BravoApplication
import com.draverel.driver.ResourceIds
import com.draverel.driver.R
import com.draverel.driver.SharedPrefs
import com.draverel.driver.api2.RideCallback
import com.draverel.driver.api.ErrorResponse
import com.draverel.driver.api.SuccessResponse
import com.draverel.driver.api.model.ApiResponse as WebResponse
import com.draverel.driver.user.UserSession as DriverAuth
import com.draverel.driver.ui.activities.AccountUpdateActivity
import com.draverel.driver.ui.activities.OTPActivity
import com.draverel.driver.utils.AppConfig
import com.draverel.driver.utils.CommonUtils
import com.draverel.driver.utils.ProgressUtils
import com.draverel.driver.utils.SnackbarUtils
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView

class AccountFragment : BaseFragment(), RideCallback {

    companion object {
        /**
         * Builds the fragment with its title taken from the application context; if that context
         * is null, setTitle receives null. The arguments bundle is empty, so nothing is passed in.
         */
        fun newInstance(): AccountFragment {
            val fragment = AccountFragment()
            val app: Application? = BravoApplication.getAppContext()
            fragment.setTitle(app?.getString(R.string.account_title))
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Wires the email button and the toolbar Edit action. It is called from onViewCreated, after
     * the view exists, because the button lookup goes through view.
     */
    private fun initClickListeners() {
        view?.findViewById<Button>(ResourceIds.btn_verify)?.let { btn ->
            setSafeOnClickListener(btn) {
                // The "verify" flag is stored as false before the verification fragment opens. The
                // state passed along comes from the button's current label.
                SharedPrefs.putBoolean("verify", false)
                getHomeActivity()?.showFragment(
                    FragmentEmailVerification.newInstance(getVerifyState()), false
                )
            }
        }
        
        // The action text lives in the host activity's toolbar, not in this fragment's view, so it
        // is found through the activity. The !! requires a non-null host.
        val toolbarText = getHomeActivity()!!.findViewById<Toolbar>(ResourceIds.toolbar_other)
            .findViewById<TextView>(ResourceIds.tv_toolbar_action)
        // Opens the update screen with the session's user info under "ProfileData". The listener
        // stays attached, but the action is shown only between onResume and onPause.
        toolbarText?.let {
            setSafeOnClickListener(it) {
                startActivity(Intent(getActivity(), AccountUpdateActivity::class.java).apply {
                    putExtra("ProfileData", DriverAuth.loadSession().userInfo)
                    putExtra("isComingFromLogin", false)
                })
            }
        }
    }

    /**
     * Picks the email button's label from the session, checking in this order: no session or user,
     * null email, empty email, unverified, otherwise verified. For example, an email of "" gives
     * enter_email_address, and a set but unverified email gives varify_email_address.
     * getVerifyState matches against these exact strings.
     */
    fun updateVerifyButton() {
        if (DriverAuth.loadSession() != null && DriverAuth.loadSession().userInfo != null) {
            val user = DriverAuth.loadSession().userInfo
            if (user.email == null) {
                view?.findViewById<Button>(ResourceIds.btn_verify)?.text = getString(R.string.enter_email_address)
                return
            }
            if (user.email?.length == 0) {
                view?.findViewById<Button>(ResourceIds.btn_verify)?.text = getString(R.string.enter_email_address)
                return
            }
            if (!user.isEmailVerified) {
                view?.findViewById<Button>(ResourceIds.btn_verify)?.text = getString(R.string.varify_email_address)
                return
            }
            view?.findViewById<Button>(ResourceIds.btn_verify)?.text = getString(R.string.eupdate_email_address)
        } else {
            view?.findViewById<Button>(ResourceIds.btn_verify)?.text = getString(R.string.enter_email_address)
        }
    }

    /**
     * Fills the photo and text fields from the current session. It ends by refreshing the email
     * button, so the label, and therefore getVerifyState, match the data shown.
     */
    fun bindProfileData() {
        // A pending image URI takes priority over the session's picture, so a locally chosen photo
        // shows before any remote URL. Without either, the session's default image resource is
        // loaded.
        view?.findViewById<CircleImageView>(ResourceIds.profile_image)?.let { imgView ->
            if (AppConfig.pendingUri != null) {
                imgView.setImageURI(AppConfig.pendingUri)
            } else {
                if (DriverAuth.loadSession().userInfo != null && DriverAuth.loadSession().userInfo.picUrl != null) {
                    // Remote pictures are resized to 200 by 200 pixels and show no_profile_image
                    // until they load.
                    Picasso.get()
                        .load(DriverAuth.loadSession().userInfo.picUrl)
                        .placeholder(R.drawable.no_profile_image)
                        .resize(200, 200)
                        .into(imgView)
                } else {
                    Picasso.get()
                        .load(DriverAuth.loadSession().profileImageResource)
                        .resize(200, 200)
                        .into(imgView)
                }
            }
        }

        DriverAuth.loadSession().userInfo?.let { user ->
            view?.findViewById<TextView>(ResourceIds.tv_name)?.text = user.firstName.capitalize() + " " + user.lastName.capitalize()
            view?.findViewById<TextView>(ResourceIds.tv_email)?.text = user.email
            view?.findViewById<TextView>(ResourceIds.tv_full_name)?.text = user.firstName.capitalize() + " " + user.lastName.capitalize()
            // The phone text joins a plus sign, the numeric code and the number with no separator:
            // code 1 and number 5550100 give +15550100.
            view?.findViewById<TextView>(ResourceIds.tv_phone)?.text = "+" + user.phoneCode.toString() + user.phoneNumber
            view?.findViewById<TextView>(ResourceIds.tv_email_detail)?.text = user.email
            view?.findViewById<TextView>(ResourceIds.tv_gender)?.text = user.gender.capitalize()
            view?.findViewById<TextView>(ResourceIds.tv_dob)?.text = user.dob
            // city is the only field read with a safe call here; a null city leaves the text
            // empty.
            view?.findViewById<TextView>(ResourceIds.tv_city)?.text = user.city?.capitalize()
        }

        updateVerifyButton()
    }

    // 1: no email yet, 2: email not verified, 3: email verified
    fun getVerifyState(): Int {
        // Maps the button label back to the state number; an empty or unrecognised label gives 1.
        // requireView throws when the fragment has no view, so call this only while the view
        // exists, as the click handler does.
        val label = requireView().findViewById<Button>(ResourceIds.btn_verify)
            .text?.toString() ?: ""
        if (label.length > 0) {
            return when (label) {
                getString(R.string.enter_email_address) -> 1

                getString(R.string.varify_email_address) -> 2

                getString(R.string.eupdate_email_address) -> 3

                else -> 1
            }
        }

        return 1
    }

    /**
     * Hides the progress indicator, then shows the error message in a snackbar anchored to the
     * name view with a close action. Codes 33, 34 and every other code take the same path.
     */
    override fun onRideEvent(error: ErrorResponse) {
        ProgressUtils.hide()
        when (error.code) {
            33 -> {
                SnackbarUtils.showSnackbar(getActivity(), view?.findViewById<TextView>(ResourceIds.tv_name), error.message, "close", false)
            }
            34 -> {
                SnackbarUtils.showSnackbar(getActivity(), view?.findViewById<TextView>(ResourceIds.tv_name), error.message, "close", false)
            }
            else -> {
                SnackbarUtils.showSnackbar(getActivity(), view?.findViewById<TextView>(ResourceIds.tv_name), error.message, "close", false)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_view_accounts, container, false)
    }

    /**
     * Clears and hides the toolbar action, as onPause does. The !! requires the host activity to
     * still be attached.
     */
    override fun onDestroy() {
        super.onDestroy()
        getHomeActivity()!!.findViewById<Toolbar>(ResourceIds.toolbar_other)
            .findViewById<TextView>(ResourceIds.tv_toolbar_action)?.text = ""
        getHomeActivity()!!.findViewById<Toolbar>(ResourceIds.toolbar_other)
            .findViewById<TextView>(ResourceIds.tv_toolbar_action)?.visibility = View.GONE
    }

    override fun onPause() {
        super.onPause()
        getHomeActivity()!!.findViewById<Toolbar>(ResourceIds.toolbar_other)
            .findViewById<TextView>(ResourceIds.tv_toolbar_action)?.text = ""
        getHomeActivity()!!.findViewById<Toolbar>(ResourceIds.toolbar_other)
            .findViewById<TextView>(ResourceIds.tv_toolbar_action)?.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Shows the shared toolbar action as Edit only while this fragment is resumed. It then
        // rebinds, so returning from the update screen shows the current session data.
        getHomeActivity()!!.findViewById<Toolbar>(ResourceIds.toolbar_other)
            .findViewById<TextView>(ResourceIds.tv_toolbar_action)?.text = resources.getString(R.string.edit)
        getHomeActivity()!!.findViewById<Toolbar>(ResourceIds.toolbar_other)
            .findViewById<TextView>(ResourceIds.tv_toolbar_action)?.visibility = View.VISIBLE
        bindProfileData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binding before initClickListeners means the verify button already has its label when
        // getVerifyState later reads it. The trailing updateVerifyButton repeats the label step
        // that bindProfileData ends with.
        bindProfileData()
        initClickListeners()
        updateVerifyButton()
    }

    override fun onDriverUpdate(response: SuccessResponse) {
        ProgressUtils.hide()
        val resultCode = response.code
        // The success body must be a WebResponse, or the cast throws. Result codes other than 33
        // and 34 leave the screen unchanged.
        val apiResponse = response.body as WebResponse<*>
        if (resultCode == 33) {
            // The response carries the updated driver profile
            val userSession = CommonUtils.deserialize(apiResponse, DriverAuth::class.java)
            // These fields are set straight from the deserialized response rather than through
            // bindProfileData, so the email button's label is left as it was.
            userSession?.let { session ->
                view?.findViewById<TextView>(ResourceIds.tv_name)?.text = session.userInfo.firstName.capitalize() + " " + session.userInfo.lastName.capitalize()
                view?.findViewById<TextView>(ResourceIds.tv_email)?.text = session.userInfo.email
                view?.findViewById<TextView>(ResourceIds.tv_full_name)?.text = session.userInfo.firstName.capitalize() + " " + session.userInfo.lastName.capitalize()
                view?.findViewById<TextView>(ResourceIds.tv_phone)?.text = "+" + session.userInfo.phoneCode.toString() + session.userInfo.phoneNumber
                view?.findViewById<TextView>(ResourceIds.tv_email_detail)?.text = session.userInfo.email
                view?.findViewById<TextView>(ResourceIds.tv_gender)?.text = session.userInfo.gender.capitalize()
                view?.findViewById<TextView>(ResourceIds.tv_dob)?.text = session.userInfo.dob
                view?.findViewById<TextView>(ResourceIds.tv_city)?.text = session.userInfo.city.capitalize()
            }
        } else if (resultCode == 34) {
            // A verification code was sent; continue on the OTP screen
            SnackbarUtils.showSnackbar(getActivity(), view?.findViewById<TextView>(ResourceIds.tv_name), apiResponse.msg, "close", true)
            // The OTP screen receives a nested bundle under "bundleData" whose "dataType" is 3.
            val bundle = Bundle()
            bundle.putInt("dataType", 3)
            startActivity(Intent(getActivity(), OTPActivity::class.java).apply {
                putExtra("bundleData", bundle)
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
