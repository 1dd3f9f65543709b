/*
 * Runs the driver signup screen: it collects the driver's phone number, an optional referrer phone
 * number and privacy-policy consent, then sends a registration request and moves to the OTP
 * screen. Text watchers on both phone fields format the input, show or hide clear icons and call
 * NavigationUtils.detectNetwork, which sets countryCode and referralCountryCode. Flag dialogs
 * report their choice through onResult or an inline listener. The signup button validates the
 * input, fills the shared registrationData object and dispatches it as request type 2.
 * ApiController answers through onDriverUpdate or onRideEvent, and both hide the progress
 * indicator and can pass registrationData to LoginActivity.openOtpScreen.
 */
package com.draverel.driver.ui.fragments

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.api2.ApiController
import com.draverel.driver.api2.RideCallback
import com.draverel.driver.callback.ResultListener
import com.draverel.driver.api.ErrorResponse
import com.draverel.driver.api.NamedCode
import com.draverel.driver.api.SuccessResponse
import com.draverel.driver.api.model.ApiResponse as WebResponse
import com.draverel.driver.onboarding.Registration
import com.draverel.driver.ui.activities.LoginActivity
import com.draverel.driver.utils.CommonUtils
import com.draverel.driver.utils.NavigationUtils
import com.draverel.driver.utils.ProgressUtils
import com.draverel.driver.utils.SnackbarUtils
import java.util.Locale

class SignupFragment : BaseFragment(), ResultListener, View.OnClickListener, RideCallback {
    /**
     * Set by the referral watcher and the referral network dialog; it is not copied into
     * registrationData.
     */
    private var referralCountryCode: String? = null
    /**
     * Network code sent as the telco on signup; it starts empty, is set by the phone watcher or
     * onResult, and is cleared by resetNetworkLayout.
     */
    private var countryCode = ""

    /**
     * One Registration instance lives as long as the fragment, so each signup tap overwrites the
     * fields of the previous one, and the same object is handed to the OTP screen.
     */
    private val registrationData = Registration()

    /**
     * Hides the detected-network row and its divider and forgets the detected network, so a stale
     * telco is not sent after the phone number is edited.
     */
    private fun resetNetworkLayout() {
        if (requireView().findViewById<LinearLayout>(R.id.networkLayout).visibility == View.VISIBLE) {
            requireView().findViewById<LinearLayout>(R.id.networkLayout).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.tv_line_view).visibility = View.GONE
        countryCode = ""
    }

    /**
     * Referral counterpart of resetNetworkLayout; it only hides views and leaves
     * referralCountryCode unchanged.
     */
    private fun resetReferralNetworkLayout() {
        if (requireView().findViewById<LinearLayout>(R.id.networkLayoutReffer).visibility == View.VISIBLE) {
            requireView().findViewById<LinearLayout>(R.id.networkLayoutReffer).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.tv_line_view_reffer).visibility = View.GONE
    }


    /**
     * Error callback for dispatchRequest; only status 2, the request type used by signup, is
     * handled, and any other status just hides the progress indicator.
     */
    override fun onRideEvent(errorResponse: ErrorResponse) {
        ProgressUtils.hide()
        val status = errorResponse.code
        val msg = errorResponse.message
        when (status) {
            2 -> {
                if(errorResponse.body != null) {
                    // The body is cast to the API response wrapper so that its msg and code can be
                    // read.
                    val resp = errorResponse.body as WebResponse<*>
                    // Error code 7 leads to the OTP screen even when resp.msg is null.
                    if (resp.msg?.toLowerCase(Locale.ROOT)?.contains("pin already sent") != null || resp.code == 7) {
                        val pinAlreadySent =
                            resp.msg?.toLowerCase(Locale.ROOT)?.contains("pin already sent") == true
                        // Error code 7 or an already sent PIN still leads to the OTP screen
                        if (resp.code == 7 || pinAlreadySent) {
                            // The OTP screen is opened only when hosted by LoginActivity; the
                            // bundle carries the registration data under "registerPOST" with
                            // dataType 2, the same keys used by onDriverUpdate.
                            if(activity is LoginActivity){
                                    val bundle = Bundle()
                                    bundle.putSerializable("registerPOST", registrationData)
                                    bundle.putInt("dataType", 2)
                                    (activity as LoginActivity).openOtpScreen(bundle)
                            }
                        } else {
                            // The top-level ErrorResponse message is shown here, not resp.msg.
                            SnackbarUtils.showSnackbar(
                                activity,
                                view?.findViewById<Button>(R.id.btnSignup),
                                msg, "close", false
                            )
                        }
                    }
                }else{
                    SnackbarUtils.showSnackbar(
                        activity,
                        view?.findViewById<Button>(R.id.btnSignup),
                        msg, "close", false
                    )
                }

            }
        }
    }

    /**
     * Shared click handler for the two clear icons and the back arrow; other view ids are ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // Clearing the text fires the phone watcher with count 0, which also resets the
            // network row and countryCode.
            R.id.iv_phone_clear -> requireView().findViewById<EditText>(R.id.etPhone).text.clear()
            R.id.iv_phone_clear_reffer -> requireView().findViewById<EditText>(R.id.etPhonereffer).text.clear()
            R.id.iv_back -> activity?.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_signup, container, false)
    }

    @SuppressLint("ClickableViewAccessibility")
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Builds "Already have an account?\nSign In" and styles only "Sign In": indexOf returns 25
        // (24 characters plus the newline), so each span covers 25 to 32, the 7 letters of "Sign
        // In".
        var ssb = SpannableStringBuilder("Already have an account?\nSign In")
        ssb.setSpan(
            StyleSpan(Typeface.BOLD),
            "Already have an account?\nSign In".indexOf("Sign In"),
            "Already have an account?\nSign In".indexOf("Sign In") + 7,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        activity?.let {
                activity ->
            activity.applicationContext?.let {
                // The colour span is added only when the activity and its application context
                // exist; bold and underline are applied in any case.
                ssb.setSpan(ForegroundColorSpan(ContextCompat.getColor(it, R.color.colorPrimaryDark)), "Already have an account?\nSign In".indexOf(
                    "Sign In"),
                    "Already have an account?\nSign In".indexOf("Sign In") + 7,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        ssb.setSpan(
            UnderlineSpan(),
            "Already have an account?\nSign In".indexOf("Sign In"),
            "Already have an account?\nSign In".indexOf("Sign In") + 7,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        requireView().findViewById<TextView>(R.id.tvAlreadyaccount).text = ssb
        // Tapping the sign-in prompt replaces this screen with LoginFragment; this assumes the
        // host is LoginActivity.
        requireView().findViewById<TextView>(R.id.tvAlreadyaccount)?.setSafeOnClickListener {
            (activity as LoginActivity).showFragment(LoginFragment())
        }
        // Signup flow: hide the keyboard, validate both numbers, check consent, fill
        // registrationData, show progress and dispatch. Each failed check marks the field and
        // returns before any request is sent.
        requireView().findViewById<Button>(R.id.btnSignup)?.setSafeOnClickListener {
            BravoApplication.getInstance()?.applicationContext?.let { context ->
                NavigationUtils.hideKeyboard(context, it)
            }
            val phoneNum = CommonUtils.stripFormatting(requireView().findViewById<EditText>(R.id.etPhone).text.toString())
            val referralPhoneNum = CommonUtils.stripFormatting(requireView().findViewById<EditText>(R.id.etPhonereffer).text.toString())
            // Digits are counted after CommonUtils.stripFormatting, so for example "301 234 567"
            // gives 9 digits and is rejected before the stricter checks run.
            if (phoneNum == "" || phoneNum.length < 10) {
                requireView().findViewById<EditText>(R.id.etPhone)?.error =
                    resources.getString(R.string.phone_format_error)
                requireView().findViewById<EditText>(R.id.etPhone)?.requestFocus()
                return@setSafeOnClickListener
            }
            // The number must also pass NavigationUtils.isValidPhone and the region check for the
            // fixed code 92.
            if (!NavigationUtils.isValidPhone(phoneNum) || !NavigationUtils.isValidForRegion(activity, 92.toString(), phoneNum)) {
                requireView().findViewById<EditText>(R.id.etPhone)?.error =
                    resources.getString(R.string.phone_format_error)
                requireView().findViewById<EditText>(R.id.etPhone)?.requestFocus()
                return@setSafeOnClickListener
            }
            // The referral number is optional: empty skips both referral checks, while any
            // non-empty value must pass the same length, format and region rules as the main
            // number.
            if (referralPhoneNum != "" && referralPhoneNum.length < 10) {
                requireView().findViewById<EditText>(R.id.etPhonereffer)?.error =
                    resources.getString(R.string.phone_format_error)
                requireView().findViewById<EditText>(R.id.etPhonereffer)?.requestFocus()
                return@setSafeOnClickListener
            } else if (referralPhoneNum != "" &&
                (!NavigationUtils.isValidPhone(
                    referralPhoneNum) || !NavigationUtils.isValidForRegion(
                    activity,
                    92.toString(),
                    referralPhoneNum
                ))
            ) {
                requireView().findViewById<EditText>(R.id.etPhonereffer)?.error =
                    resources.getString(R.string.phone_format_error)
                requireView().findViewById<EditText>(R.id.etPhonereffer)?.requestFocus()
                return@setSafeOnClickListener
            }
            // Consent is checked after the numbers, so number errors are reported first.
            if(!requireView().findViewById<CheckBox>(R.id.cbPrivacyPolicy).isChecked){
                SnackbarUtils.showSnackbar(
                    activity,
                    view, "Please Accept Privacy Policy", "close", false
                )
                return@setSafeOnClickListener
            }
            // Code, role and telco are written on every tap; telco is whatever countryCode holds
            // at that moment, which may be empty if no network was detected or picked.
            registrationData.setCode(92)
            registrationData.setNumber(phoneNum)
            registrationData.setRole("driver")
            registrationData.setTelco(countryCode)
            // The same Registration object is reused, so an emptied referral field clears what an
            // earlier tap set.
            if (referralPhoneNum.isNotEmpty()) {
                registrationData.setReferrerPhoneCode(92)
                registrationData.setReferrerPhoneNumber(referralPhoneNum)
            } else {
                registrationData.setReferrerPhoneCode(0)
                registrationData.setReferrerPhoneNumber(null)
            }
            // Progress stays visible until onDriverUpdate or onRideEvent hides it. The request
            // type 2 passed below is the status both callbacks match.
            ProgressUtils.show(getActivity())
            context?.let { it ->
                ApiController.getInstanceOrNull(it)
                    ?.dispatchRequest(
                        null,
                        registrationData,
                        2,
                        this@SignupFragment
                    )
            }

        }
        requireView().findViewById<AppCompatImageView>(R.id.iv_phone_clear).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.iv_phone_clear_reffer).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener(this)
        // LinkMovementMethod makes the anchor in the privacy text clickable; without it the link
        // would not open.
        requireView().findViewById<TextView>(R.id.tvHyperText).movementMethod =
            LinkMovementMethod.getInstance()
        // From API 24 Html.fromHtml requires a mode flag; older versions use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requireView().findViewById<TextView>(R.id.tvHyperText).text = Html.fromHtml("<a href='http://rideapp.example/privacy.php'> Privacy Policy </a>" , Html.FROM_HTML_MODE_COMPACT)
        } else {
            requireView().findViewById<TextView>(R.id.tvHyperText).text = Html.fromHtml("<a href='http://rideapp.example/privacy.php'> Privacy Policy </a>")
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Formats the main number as it is typed using the "PK" region rules;
            // PhoneNumberFormattingTextWatcher is used only on API 21 and above.
            requireView().findViewById<EditText>(R.id.etPhone).addTextChangedListener(PhoneNumberFormattingTextWatcher("PK"))
        }
        requireView().findViewById<EditText>(R.id.etPhone).hint = "3012345678"
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            requireView().findViewById<EditText>(R.id.etPhonereffer).addTextChangedListener(PhoneNumberFormattingTextWatcher("PK"))
        }
        requireView().findViewById<EditText>(R.id.etPhonereffer).hint = "3012345678"
        // Opens the country picker with this fragment as the listener, so the choice arrives in
        // onResult.
        requireView().findViewById<LinearLayout>(R.id.countryLayout).setSafeOnClickListener {
            val fragmentManager = fragmentManager
            if(fragmentManager != null){
                val fragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction?.setCustomAnimations(
                    R.anim.fade_in,
                    R.anim.fade_out,
                    R.anim.fade_in,
                    R.anim.fade_out
                )
            }
            val dialog = CountryFlagsDialogFragment("countery")
            dialog.setCountryFlagSelection(this)
            if (fragmentManager != null) {
                dialog.show(fragmentManager, "")
            }
        }
        requireView().findViewById<LinearLayout>(R.id.countryLayoutreffer).setSafeOnClickListener {
            val fragmentManager = fragmentManager
            if(fragmentManager != null){
                val fragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction?.setCustomAnimations(
                    R.anim.fade_in,
                    R.anim.fade_out,
                    R.anim.fade_in,
                    R.anim.fade_out
                )
            }
            val dialog = CountryFlagsDialogFragment("countery")
            dialog.setCountryFlagSelection(this)
            if (fragmentManager != null) {
                dialog.show(fragmentManager, "")
            }
        }
        // The network picker also reports to onResult, where a name other than "PK" sets the
        // network flag and countryCode.
        requireView().findViewById<LinearLayout>(R.id.networkLayout).setSafeOnClickListener {
            val fragmentManager = fragmentManager
            if(fragmentManager != null){
                val fragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction?.setCustomAnimations(
                    R.anim.fade_in,
                    R.anim.fade_out,
                    R.anim.fade_in,
                    R.anim.fade_out
                )
            }
            val dialog = CountryFlagsDialogFragment("network")
            dialog.setCountryFlagSelection(this)
            if (fragmentManager != null) {
                dialog.show(fragmentManager, "")
            }
        }
        // The referral network picker uses its own listener, so it updates only
        // referralCountryCode and the referral flag and leaves countryCode unchanged.
        requireView().findViewById<LinearLayout>(R.id.networkLayoutReffer).setSafeOnClickListener {
            val fragmentManager = fragmentManager
            if(fragmentManager != null){
                val fragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction?.setCustomAnimations(
                    R.anim.fade_in,
                    R.anim.fade_out,
                    R.anim.fade_in,
                    R.anim.fade_out
                )
            }
            val dialog = CountryFlagsDialogFragment("network")
            dialog.setCountryFlagSelection(object : ResultListener {
                override fun onResult(result: NamedCode) {
                    referralCountryCode = result.name
                    requireView().findViewById<AppCompatImageView>(R.id.ivNetworkFlagReffer).setImageResource(result.code)
                }

            })
            if (fragmentManager != null) {
                dialog.show(fragmentManager, "")
            }
        }
        requireView().findViewById<EditText>(R.id.etPhone).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // count is the number of characters just inserted, so any deletion, even of one digit,
            // gives 0 and hides the clear icon and the detected network.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (count > 0) {
                    requireView().findViewById<AppCompatImageView>(R.id.iv_phone_clear)?.visibility = View.VISIBLE
                } else {
                    resetNetworkLayout()
                    requireView().findViewById<AppCompatImageView>(R.id.iv_phone_clear)?.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable) {
                // Detection starts at the third character, so typing "30" leaves countryCode
                // unchanged and "301" calls detectNetwork, whose return value replaces
                // countryCode.
                if (s.toString().isNotEmpty() && s.toString().length >= 3) {
                    countryCode = NavigationUtils.detectNetwork(
                        requireView().findViewById<LinearLayout>(R.id.networkLayout),
                        requireView().findViewById<TextView>(R.id.tv_line_view),
                        requireView().findViewById<AppCompatImageView>(R.id.ivNetworkFlag),
                        s
                    )
                }
            }
        })
        requireView().findViewById<EditText>(R.id.etPhonereffer).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (count > 0) {
                    requireView().findViewById<AppCompatImageView>(R.id.iv_phone_clear_reffer).visibility = View.VISIBLE
                } else {
                    resetReferralNetworkLayout()
                    requireView().findViewById<AppCompatImageView>(R.id.iv_phone_clear_reffer).visibility = View.GONE
                }
            }

            // Unlike the main field, the referral watcher calls detectNetwork on every change with
            // no length check.
            override fun afterTextChanged(s: Editable) {
                referralCountryCode = NavigationUtils.detectNetwork(
                    requireView().findViewById<LinearLayout>(R.id.networkLayoutReffer),
                    requireView().findViewById<TextView>(R.id.tv_line_view_reffer),
                    requireView().findViewById<AppCompatImageView>(R.id.ivNetworkFlagReffer),
                    s
                )
            }
        })
    }

    /**
     * Success callback: for status 2 it shows the server's msg as a snackbar and then opens the
     * OTP screen with the same bundle layout as the error path.
     */
    override fun onDriverUpdate(successResponse: SuccessResponse) {
        ProgressUtils.hide()
        val status = successResponse.code
        when (status) {
            2 -> {
                val resp = successResponse.body as WebResponse<*>
                SnackbarUtils.showSnackbar(
                    activity,
                    view?.findViewById<Button>(R.id.btnSignup),
                    resp.msg, "close", true
                )
                if (activity is LoginActivity) {
                    val bundle = Bundle()
                    bundle.putSerializable("registerPOST", registrationData)
                    bundle.putInt("dataType", 2)
                    (activity as LoginActivity).openOtpScreen(bundle)
                }
            }
        }
    }

    /**
     * Picker results are told apart by name: "PK" updates the country flag only, and any other
     * name is taken as a network choice that also sets the telco sent on signup.
     */
    override fun onResult(result: NamedCode) {
        if (result.name == "PK") {
            requireView().findViewById<AppCompatImageView>(R.id.ivCountryFlag).setImageResource(result.code)
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.ivNetworkFlag).setImageResource(result.code)
            countryCode = result.name
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Returns a fragment with an empty argument bundle; no arguments are read by this class.
         */
        fun newInstance(): SignupFragment {
            val f = SignupFragment()
            val bundle = Bundle().apply {
            }
            f.arguments = bundle
            return f
        }
    }

}
