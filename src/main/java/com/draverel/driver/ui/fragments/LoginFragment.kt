/*
 * Collects a driver's phone number, checks it and sends a phone verification request, then opens
 * the OTP screen through LoginActivity when the reply allows it. onViewCreated wires every view: a
 * styled create-account link, the Next button that strips formatting and validates the digits, a
 * text watcher that detects the network and toggles the clear icon, and two flag dialogs whose
 * picks come back through onResult. countryCode is the shared state: the text watcher and onResult
 * set it, resetNetworkState empties it, and the Next button reads it into the request. Replies
 * arrive through onRideEvent or onDriverUpdate, each of which first hides the progress shown
 * before dispatch.
 */
package com.draverel.driver.ui.fragments

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.ResourceIds
import com.draverel.driver.api.ErrorResponse
import com.draverel.driver.api.NamedCode
import com.draverel.driver.api.SuccessResponse
import com.draverel.driver.api.model.ApiResponse
import com.draverel.driver.onboarding.PhoneVerification
import com.draverel.driver.api2.ApiController
import com.draverel.driver.api2.RideCallback
import com.draverel.driver.callback.ResultListener
import com.draverel.driver.ui.activities.LoginActivity
import com.draverel.driver.utils.CommonUtils
import com.draverel.driver.utils.NavigationUtils
import com.draverel.driver.utils.ProgressUtils
import com.draverel.driver.utils.SnackbarUtils

class LoginFragment : BaseFragment(), ResultListener,RideCallback {
    /**
     * Empty until a network is detected or picked; it becomes the last argument of
     * PhoneVerification, so an empty value is sent if neither happened.
     */
    private var countryCode: String = ""
    /**
     * Null until the first valid Next press; kept so the same request can be put in the bundle
     * under "registerPOST" when the OTP screen opens.
     */
    var registerRequest: PhoneVerification? = null

    /**
     * Runs when a text change inserts no characters, such as a deletion or a clear, so a network
     * detected for the old number is hidden and not sent with the new one.
     */
    private fun resetNetworkState() {
        val networkLayout = requireView().findViewById<LinearLayout>(ResourceIds.networkLayoutLogin)
        if (networkLayout.visibility == View.VISIBLE) {
            networkLayout.visibility = View.GONE
        }
        requireView().findViewById<TextView>(ResourceIds.tvLineViewLogin).visibility = View.GONE
        countryCode = ""
    }

    /**
     * Null once the fragment is detached; the elvis to null changes nothing.
     */
    private val safeContext: Context?
        get() = context ?: null

    /**
     * Compares the SIM country code with each entry's name, ignoring case, and sets etPkFlag to
     * that entry's code; with no match the layout's flag stays, and with several the last one
     * wins.
     */
    private fun loadCountryFlag() {
        if (safeContext != null) {
            val currentCountryISO = safeContext?.let { CommonUtils.getSimCountryCode(it) }
            if (currentCountryISO != null) {
                val countryList = CommonUtils.getCountryList()
                countryList?.forEach { country ->
                    if (currentCountryISO.equals(country.name, ignoreCase = true)) {
                        requireView().findViewById<AppCompatImageView>(ResourceIds.etPkFlag).setImageResource(country.code)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        val content = resources.getString(R.string.createaccount)
        val ss1 = SpannableStringBuilder(content)

        // The bold, colour and underline spans all cover the whole string, from 0 to its length.
        ss1.setSpan(
            StyleSpan(Typeface.BOLD), 0, content.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val colorVal = ContextCompat.getColor(activity?.applicationContext!!, R.color.colorPrimaryDark)
        ss1.setSpan(
            ForegroundColorSpan(colorVal),
            0, content.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        ss1.setSpan(
            UnderlineSpan(),
            0,
            content.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        requireView().findViewById<TextView>(ResourceIds.tvCreateAccount)?.let {
            it.text = ss1

        }
        requireView().findViewById<TextView>(ResourceIds.tvCreateAccount)?.let {
            setSafeOnClickListener(it){
                (activity as LoginActivity).showFragment(SignupFragment())
            }
        }
        val btnNext = requireView().findViewById<Button>(ResourceIds.btnNext)
        setSafeOnClickListener(btnNext){
            NavigationUtils.hideKeyboard(BravoApplication.getApplication()!!.applicationContext!!, it)
            val etPhone = requireView().findViewById<EditText>(ResourceIds.etPhone)
            var phone = etPhone.text.toString()

            // Removes the separators that the formatting watcher inserts, so "(301) 234-5678"
            // becomes "3012345678", ten characters, which passes the length check below.
            phone = phone.replace("(", "").replace(")", "")
                .replace("-", "").replace(" ", "")

            // Any number shorter than ten characters, the empty string included, is rejected
            // before the validity checks run.
            if (phone == "" || phone.length < 10) {
                etPhone.error = resources.getString(R.string.phone_format_error)
                requireView().findViewById<EditText>(ResourceIds.etPhone).requestFocus()
                return@setSafeOnClickListener
            }

            // The region check gets 92 as a string, and the request below gets the same 92 as an
            // int.
            if (!NavigationUtils.isValidPhone(phone) ||
                !NavigationUtils.isValidForRegion(
                    activity,
                    92.toString(), phone
                )
            ) {
                etPhone.error = resources.getString(R.string.phone_format_error)
                requireView().findViewById<EditText>(ResourceIds.etPhone).requestFocus()
                return@setSafeOnClickListener
            }
            registerRequest = PhoneVerification(
                phone, "driver",
                92,
                null, countryCode
            )
            // Progress stays visible until one of the callbacks below hides it.
            ProgressUtils.show(activity)

            safeContext?.let { mContext ->
                val registerApi = ApiController.getInstanceOrNull(mContext)
                // Passes this fragment as the RideCallback, so the reply returns through
                // onRideEvent or onDriverUpdate.
                registerApi?.dispatchRequest(null,registerRequest!!,1,this@LoginFragment)
                }
        }

        // From the third character on, detectNetwork updates the network row, line view and
        // country flag, and its result replaces countryCode.
        requireView().findViewById<EditText>(ResourceIds.etPhone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {
                if (s.toString().isNotEmpty() && s.toString().length >= 3) {
                    countryCode = NavigationUtils.detectNetwork(
                        requireView().findViewById<LinearLayout>(ResourceIds.networkLayoutLogin),
                        requireView().findViewById<TextView>(ResourceIds.tvLineViewLogin),
                        requireView().findViewById<AppCompatImageView>(ResourceIds.etCountryFlag),
                        s
                    )
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // count is the number of characters just inserted, so typing or pasting shows the
                // clear icon and a deletion hides it and resets the network state.
                if (count > 0) {
                    requireView().findViewById<AppCompatImageView>(ResourceIds.etPhoneClear).visibility = View.VISIBLE

                } else {
                    resetNetworkState()
                    requireView().findViewById<AppCompatImageView>(ResourceIds.etPhoneClear).visibility = View.GONE
                }
            }

        })

        val countryLayout = requireView().findViewById<LinearLayout>(ResourceIds.countryLayout)
        // Opens the flag dialog in "countery" mode with this fragment as listener; the choice
        // returns through onResult.
        setSafeOnClickListener(countryLayout) {
            val fm = fragmentManager
            if (fm != null) {
                fm.beginTransaction()?.setCustomAnimations(
                        R.anim.fade_in, R.anim.fade_out, R.anim.fade_in,
                        R.anim.fade_out)
            }
            val dialogFragment =
                CountryFlagsDialogFragment("countery")
            dialogFragment.setCountryFlagSelection(
                this@LoginFragment
            )
            dialogFragment.show(fm!!, "")
        }

        val networkLayout = requireView().findViewById<LinearLayout>(ResourceIds.networkLayoutLogin)
        // Same dialog in "network" mode, opened by tapping the detected network row.
        setSafeOnClickListener(networkLayout) {
            val fm = fragmentManager
            if (fm != null) {
                fm.beginTransaction()?.setCustomAnimations(
                    R.anim.fade_in, R.anim.fade_out, R.anim.fade_in,
                    R.anim.fade_out)
            }

            val dialogFragment =
                CountryFlagsDialogFragment("network")
            dialogFragment.setCountryFlagSelection(
                this@LoginFragment
            )

            dialogFragment.show(fm!!, "")
        }


        // Clearing fires onTextChanged with count 0, which hides this icon and runs
        // resetNetworkState.
        setSafeOnClickListener(requireView().findViewById<AppCompatImageView>(ResourceIds.etPhoneClear)) {
            val etPhone = requireView().findViewById<EditText>(ResourceIds.etPhone)
            etPhone.text.clear()
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            // Formats the digits as they are typed; the Next button strips the inserted separators
            // again before validating.
            requireView().findViewById<EditText>(ResourceIds.etPhone).addTextChangedListener(PhoneNumberFormattingTextWatcher("PK"))



        requireView().findViewById<EditText>(ResourceIds.etPhone)!!.hint = "3012345678"
        // Runs after the views exist, since it sets an image on etPkFlag.
        loadCountryFlag()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onStart() {
        super.onStart()
    }


      /**
       * Only an outer code of 1 is handled. Inside it, an inner code of 7, or a message that
       * contains "pin already sent" in any case, still opens the OTP screen; for example "PIN
       * already sent" lowercases to a match. A null body, a null message or any other message
       * shows the outer message in a snackbar.
       */
      override fun onRideEvent(response: ErrorResponse) {
        ProgressUtils.hide()
        val code = response.code
        val message = response.message
        if (code == 1) {
            if (response.body != null) {
                val errorResponse: ApiResponse<*> = response.body as ApiResponse<*>
                if (errorResponse.code == null || errorResponse.code != 7) {
                    if (errorResponse.msg == null) {
                        SnackbarUtils.showSnackbar(activity, view?.findViewById<Button>(ResourceIds.btnNext), message, "close", false)
                        return
                    }
                    if (errorResponse.msg?.toLowerCase()?.contains("pin already sent") != true) {
                        SnackbarUtils.showSnackbar(activity, view?.findViewById<Button>(ResourceIds.btnNext), message, "close", false)
                        return
                    }
                }
                if (activity is LoginActivity) {
                    val args = Bundle()
                    args.putSerializable("registerPOST", registerRequest)
                    args.putInt("dataType", 1)
                    (activity as LoginActivity).openOtpScreen(args)
                }
            } else {
                SnackbarUtils.showSnackbar(activity, view?.findViewById<Button>(ResourceIds.btnNext), message, "close", false)
            }
        }
    }

    /**
     * A code of 1 opens the OTP screen with the same bundle as in onRideEvent; any other code only
     * hides the progress.
     */
    override fun onDriverUpdate(response: SuccessResponse) {
        ProgressUtils.hide()
        val code = response?.code
        val message = response?.message
        if (code == 1) {
            if (activity is LoginActivity) {
                val args = Bundle()
                args.putSerializable("registerPOST", registerRequest)
                args.putInt("dataType", 1)
                (activity as LoginActivity).openOtpScreen(args)

            }
        }
    }

    /**
     * A "PK" pick only changes etPkFlag and leaves countryCode alone; any other name sets
     * etCountryFlag and becomes countryCode.
     */
    override fun onResult(result: NamedCode) {
        if (result.name == "PK") requireView().findViewById<AppCompatImageView>(ResourceIds.etPkFlag).setImageResource(result.code) else {
            requireView().findViewById<AppCompatImageView>(ResourceIds.etCountryFlag).setImageResource(result.code)
            countryCode = result.name
        }
    }


}
