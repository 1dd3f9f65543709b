/*
 * Shows a six-digit code entry screen for one of four flows (login, registration, e-mail
 * verification or wallet), chosen by the type read from the arguments. Submit and resend build a
 * request and hand it to ApiController with this fragment as the callback. Success comes back
 * through onDriverUpdate and errors through onRideEvent. Login and registration successes continue
 * through a Firebase custom-token sign-in handled by SignInListener and end in navigateAfterLogin,
 * which saves the session and picks the next screen. A 120-second countdown gates the resend
 * button, and each start of it also arms the SMS Retriever receiver that can fill in the code
 * automatically.
 */
package com.draverel.driver.ui.fragments

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.draverel.driver.SharedPrefs as AppSession
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.ResourceIds
import com.draverel.driver.api2.ApiController
import com.draverel.driver.api2.RideCallback
import com.draverel.driver.api.ErrorResponse
import com.draverel.driver.api.SuccessResponse
import com.draverel.driver.api.model.ApiResponse as WebResponse
import com.draverel.driver.user.UserSession as DriverAuth
import com.draverel.driver.onboarding.PinRequest as EmailVerificationPost
import com.draverel.driver.onboarding.PhoneVerification as LoginUserPost
import com.draverel.driver.onboarding.Registration as RegisterUserPost
import com.draverel.driver.model.WithdrawalRequest as SimSim
import com.draverel.driver.model.SuspensionStatus
import com.draverel.driver.sms.SmsReceiver
import com.draverel.driver.ui.activities.BaseActivity
import com.draverel.driver.ui.activities.DrawOverActivity
import com.draverel.driver.ui.activities.OTPActivity
import com.draverel.driver.ui.activities.ToDoActivity
import com.draverel.driver.utils.AppConfig
import com.draverel.driver.utils.CommonUtils
import com.draverel.driver.utils.MessageHelper
import com.draverel.driver.utils.NavigationUtils
import com.draverel.driver.utils.ProgressUtils
import com.draverel.driver.utils.SnackbarUtils
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.mukesh.OtpView
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Registers itself as the RideCallback for each request it dispatches, so response handling is
 * split only by the numeric code carried in the event.
 */
class OtpFragment : BaseFragment(), RideCallback {
    /**
     * Used both for the check on the completed code and for the length the live text must have;
     * the SMS parser separately extracts exactly six digits.
     */
    private val otpLength = 6
    /**
     * Set only by the OtpView completion listener, so it keeps the last completed code even after
     * digits are deleted; submit therefore checks the current view text too.
     */
    private var otpCode: String? = null
    /**
     * onCreate fills at most one of the request posts, chosen by dataType; the others stay null,
     * and their submit and resend branches do nothing.
     */
    private var registerUserPost: RegisterUserPost? = null
    private var emailVerificationPost: EmailVerificationPost? = null
    // 1 = login, 2 = registration, 3 = e-mail verification, 4 = SimSim wallet
    private var dataType: Int? = 1
    private var loginUserPost: LoginUserPost? = null
    /**
     * Held so it can be cancelled on navigation, on destruction and on expiry errors; cancelling
     * does not clear the field.
     */
    private var resendTimer: CountDownTimer? = null
    /**
     * Internal so SignInListener can anchor snackbars to it; it is assigned in onViewCreated, so
     * reading it earlier throws because it is lateinit.
     */
    internal lateinit var btnNext: Button
    private var firebaseAuth: FirebaseAuth? = null
    /**
     * At most one receiver is registered at a time: registerSmsRetriever unregisters the old one
     * first, and the field is null whenever none is registered.
     */
    private var smsReceiver: SmsReceiver? = null
    private var simSimPost: SimSim? = null
    private var paramBundle: Bundle? = null

    /**
     * Writes an auto-read code into the OtpView; a message equal to "gpsd" in any case is ignored,
     * and nothing happens once the view is gone.
     */
    fun setOtpText(msg: String) {
        if (!msg.equals("gpsd", ignoreCase = true)) {
            val otpView = view?.findViewById<View>(ResourceIds.otpView) as OtpView?
            otpView?.setText(msg)
        }
    }

    /**
     * Replaces any earlier receiver, registers a new one for the SMS_RETRIEVED broadcast, then
     * asks Play services to start retrieval; any exception along the way is printed and otherwise
     * ignored, which leaves manual entry as the only path.
     */
    private fun registerSmsRetriever() {
        unregisterSmsReceiver()
        try {
            smsReceiver = SmsReceiver()
            smsReceiver?.setListener(object : SmsReceiver.SmsListener {
                override fun onSmsReceived(sms: String?) {
                    // A null message is treated as empty and yields an empty code, so setOtpText
                    // then clears the view.
                    val otp = extractSixDigitCode(sms ?: "")
                    setOtpText(otp)
                    // One message is enough: the receiver unregisters itself and clears the field,
                    // so a later unregisterSmsReceiver skips it.
                    if (smsReceiver != null) {
                        activity?.unregisterReceiver(smsReceiver)
                        smsReceiver = null
                    }
                }

                override fun onTimeout() {
                }

                override fun onError(errorMessage: String?) {
                }
            })
            val receiver = smsReceiver
            if (receiver != null) {
                val filter = IntentFilter()
                filter.addAction("com.google.android.gms.auth.api.phone.SMS_RETRIEVED")
                val currentActivity = activity
                // Android 13 and later take an explicit export flag; the broadcast is sent by Play
                // services from another process, so the receiver is registered as exported.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    currentActivity?.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
                } else currentActivity?.registerReceiver(receiver, filter)
            }
            val context = activity
            if (context != null) {
                // Retrieval starts only after the receiver is in place so the broadcast has a
                // listener; the task outcome goes to the shared no-op listeners and is not acted
                // on.
                val task: Task<Void> = SmsRetriever.getClient(context).startSmsRetriever()
                task.addOnSuccessListener(NoOpSuccessListener.instance)
                task.addOnFailureListener(NoOpFailureListener.instance)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unregistering a receiver the activity no longer holds throws IllegalArgumentException, which
     * is caught here; the field is cleared either way.
     */
    private fun unregisterSmsReceiver() {
        try {
            smsReceiver?.let { activity?.unregisterReceiver(it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        smsReceiver = null
    }

    private fun extractSixDigitCode(sms: String?): String {
        // The empty alternative in the group matches at any position, so find() returns the first
        // run of six digits: "Code 0421987 ok" gives "042198", and text without six consecutive
        // digits gives "".
        val pattern = "(|^)\\d{6}"
        val r: Pattern = Pattern.compile(pattern)
        return if (sms != null) {
            val m: Matcher = r.matcher(sms)
            if (m.find()) {
                m.group()
            } else {
                ""
            }
        } else {
            ""
        }
    }

    /**
     * Reached from the code-33 and code-57 responses and from TokenListener after Firebase
     * sign-in. A missing session or user info only shows a snackbar. Otherwise the session is
     * saved and the login flag set, and one second later on the main thread the next screen is
     * chosen from suspension and to-do state.
     */
    internal fun navigateAfterLogin(userdata: DriverAuth?) {
        if (userdata == null || userdata.userInfo == null) {
            SnackbarUtils.show(
                activity,
                btnNext,
                getString(R.string.user_not_found),
                "close",
                false
            )
        } else {

            // Saved before the delay so DriverAuth.loadSession() below and the later screens read
            // this session.
            userdata.save()
            AppSession.putBoolean("IsLoggedIn", true)
            val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()
            // The Crashlytics keys come from DriverAuth.loadSession(), not from userdata.
            val session: DriverAuth? = DriverAuth.loadSession()
            if (session != null) {
                val profile = session.userInfo
                if (profile != null) {
                    crashlytics.setCustomKey("phoneNumber", profile.phoneNumber)
                    crashlytics.setCustomKey("phonecode", profile.phoneCode)
                }
            }
            // The block runs on the main thread one second later; any exception inside it, such as
            // from the activity casts, is printed and the navigation is dropped.
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                ProgressUtils.hide()
                try {
                    // The suspend flag is reset first and set again below only if this session is
                    // still suspended, so a true left from an earlier login does not survive.
                    AppSession.putBoolean("suspend", false)
                        val user = userdata.userInfo
                        if (user != null) {
                            // Location tracking restarts only for an available driver whose
                            // suspendedAt is null or empty.
                            if (user.isDriverAvailable) {
                                val suspendedAt = user.suspendedAt
                                val isSuspended = suspendedAt != null && !suspendedAt.isEmpty()
                                if (!isSuspended) {
                                    BravoApplication.getInstance()?.restartLocationService()
                                }
                            }
                        }

                    // A non-empty suspendedAt takes priority over the to-do state: the timer stops
                    // and the activity shows its suspend screen. The code-57 branch of
                    // onDriverUpdate reads the suspend flag set here.
                    if (userdata.userInfo!!.suspendedAt != null && !userdata.userInfo!!.suspendedAt!!.isEmpty()) {
                        cancelResendTimer()
                        AppSession.putBoolean("suspend", true)
                        (activity as BaseActivity?)!!.showSuspendScreen()
                        return@postDelayed
                    }

                    val todo = userdata.todoInfo
                    // All six onboarding items must pass, with the three statuses compared
                    // case-sensitively against "verified"; any other combination leads to the
                    // to-do screen.
                    if (
                        todo.isDriverVerified &&
                        todo.isDriverTrainingDone &&
                        todo.isBasicProfileDone &&
                        todo.idCardStatus.equals("verified") &&
                        todo.drivingLicenseStatus.equals("verified") &&
                        todo.vehicleStatus.equals("verified")
                    ) {
                        AppSession.putBoolean("tododone", true)
                        cancelResendTimer()
                        // finishAffinity closes this activity and those below it in the task, so
                        // back cannot return to the code screen.
                        activity?.finishAffinity()
                        // Settings.canDrawOverlays exists only from API 23, hence the guard;
                        // without the overlay permission, DrawOverActivity opens instead of the
                        // target screen.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!Settings.canDrawOverlays(activity)) {
                                val overlayIntent = Intent(activity, DrawOverActivity::class.java)
                                startActivity(overlayIntent)
                            } else {
                                (activity as OTPActivity?)!!.navigateToHome()
                            }
                        } else {
                            (activity as OTPActivity?)!!.navigateToHome()
                        }
                    } else {
                        cancelResendTimer()
                        activity?.finishAffinity()
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!Settings.canDrawOverlays(activity)) {
                                val overlayIntent = Intent(activity, DrawOverActivity::class.java)
                                startActivity(overlayIntent)
                            } else {
                                // The application context only supplies the package for the
                                // intent; the fragment's host still performs the launch.
                                startActivity(
                                    Intent(
                                        BravoApplication.getInstance(),
                                        ToDoActivity::class.java
                                    )
                                )
                            }
                        } else {
                            startActivity(
                                Intent(
                                    BravoApplication.getInstance(),
                                    ToDoActivity::class.java
                                )
                            )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, 1000)
        }
    }

    /**
     * Greys out and disables resend, runs a 120-second countdown that ticks every second, and
     * re-arms SMS retrieval. It is called once when the view is created and again after each
     * successful resend response.
     */
    private fun startResendTimer() {
        val resendButton = view?.findViewById<View>(ResourceIds.resendButton) as TextView?
        if (resendButton != null) {
            val context = activity?.applicationContext
            // Disabling is skipped when the fragment is detached, because the color lookup needs a
            // context.
            if (context != null) {
                resendButton.isEnabled = false
                resendButton.setTextColor(ContextCompat.getColor(context, R.color.dark_grey))
            }
        }
        // Each tick shows whole seconds left by integer division: at 95,400 ms the text is
        // resend_code_in + "95" + sec. Lookups go through the view, so no update happens once it
        // is gone.
        resendTimer = object : CountDownTimer(120000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val resendButtonTick =
                    view?.findViewById<View>(ResourceIds.resendButton) as TextView?
                if (resendButtonTick != null) {
                    resendButtonTick.text =
                        getString(R.string.resend_code_in) + millisUntilFinished / 1000 + getString(
                            R.string.sec
                        )
                }
            }

            // When the countdown ends, the button is re-enabled in green and reads
            // resend_code_now.
            override fun onFinish() {
                val resendButtonFinish =
                    view?.findViewById<View>(ResourceIds.resendButton) as TextView?
                if (resendButtonFinish != null) {
                    resendButtonFinish.text = getString(R.string.resend_code_now)
                    resendButtonFinish.isEnabled = true
                    resendButtonFinish.setTextColor(
                        ContextCompat.getColor(
                            activity!!.applicationContext,
                            R.color.green
                        )
                    )
                }
            }
        }.start()
        // Each countdown start also re-registers the SMS receiver, replacing the previous one.
        registerSmsRetriever()
    }

    /**
     * Can be called repeatedly and before any timer exists; the field keeps the cancelled timer.
     */
    private fun cancelResendTimer() {
        if (resendTimer != null) {
            resendTimer!!.cancel()
        }
    }

    /**
     * Also drops the SMS receiver, which is registered on the activity and would otherwise stay
     * registered there.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancelResendTimer()
        unregisterSmsReceiver()
    }

    /**
     * The timer is stopped with the view, since its ticks only update views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        cancelResendTimer()
    }

    /**
     * Success responses branch on event.code; codes not listed here are ignored and leave the
     * progress indicator as it is.
     */
    override fun onDriverUpdate(event: SuccessResponse) {
        when (event.code) {
            // These match the codes the resend button dispatches (1 login, 2 registration, 46
            // e-mail, 56 wallet); each restarts the countdown, which also re-arms SMS retrieval,
            // and the toast appears only while attached.
            1, 2, 46, 56 -> {
                ProgressUtils.hide()
                startResendTimer()
                if (activity != null) MessageHelper.showToast(getString(R.string.successfully_resend_code))
            }

            // Codes 3 and 62 match the registration and login submits. The session decoded from
            // the body must carry a custom token, and navigation continues through SignInListener
            // after the Firebase sign-in.
            3, 62 -> {
                val data = event.body as WebResponse<*>
                val userSession: DriverAuth? = CommonUtils.deserialize(data, DriverAuth::class.java)
                signInWithToken(userSession)
            }

            // Code 33 reaches navigateAfterLogin directly, without the Firebase sign-in step.
            33 -> {
                val newUserSessionResponse = event.body as WebResponse<*>
                val newUserSession: DriverAuth? =
                    CommonUtils.deserialize(newUserSessionResponse, DriverAuth::class.java)
                navigateAfterLogin(newUserSession)
            }

            // Code 16 only stops the timer and closes the activity.
            16 -> {
                ProgressUtils.hide()
                cancelResendTimer()
                activity?.finish()
            }

            // Code 47 matches the e-mail submit. Only a body with user info saves the user, sets
            // the verify flag and finishes; otherwise the screen stays, with progress hidden.
            47 -> {
                ProgressUtils.hide()
                val response = event.body as WebResponse<*>
                val sessionResponse = CommonUtils.deserialize(response, DriverAuth::class.java)
                if (sessionResponse?.userInfo != null) {
                    val oldUser = DriverAuth.loadSession()?.userInfo
                    val newUser = sessionResponse.userInfo

                    cancelResendTimer()
                    newUser.saveUser()
                    AppSession.putBoolean("verify", true)

                    activity?.finish()
                }
            }
            // Code 57 has two meanings, chosen by the stored suspend flag. With the flag set, the
            // body is a SuspensionStatus used to re-run navigation. Without it, the wallet submit
            // succeeded and the activity finishes with verifyWallet set.
            57 -> {
                val suspended = AppSession.getBooleanWithDefault("suspend", false)
                if (suspended) {
                    val response = event.body as WebResponse<*>
                    val suspensionStatus =
                        CommonUtils.deserialize(response, SuspensionStatus::class.java)

                    when {
                        suspensionStatus?.userSuspended == false -> {
                            // No longer suspended: clear the stored suspension before continuing
                            val user = DriverAuth.loadSession().userInfo
                            user.suspendedAt = null
                            user.saveUser()
                            // Reloading after the save means navigateAfterLogin sees the cleared
                            // suspendedAt and proceeds past the suspend screen.
                            navigateAfterLogin(DriverAuth.loadSession())
                        }


                        else -> {
                            // A status of true or an undecodable body keeps the stored session, so
                            // a non-empty suspendedAt shows the suspend screen again.
                            navigateAfterLogin(DriverAuth.loadSession())
                        }
                    }
                } else {
                    ProgressUtils.hide()
                    AppSession.putBoolean("verifyWallet", true)
                    activity?.finish()
                }
            }
        }
    }

    /**
     * Signs in to Firebase with the session's custom token; userSession and its customTokenValue
     * must be non-null, as the !! throws otherwise. The result goes to a SignInListener holding
     * this fragment and session, which fetches an ID token and then calls navigateAfterLogin.
     */
    fun signInWithToken(userSession: DriverAuth?) {

        firebaseAuth = FirebaseAuth.getInstance()
        val task: Task<AuthResult>? = firebaseAuth?.signInWithCustomToken(userSession?.customTokenValue!!)
        task?.addOnCompleteListener(SignInListener(this, userSession))
    }

    /**
     * Every error shows the server message in a snackbar and re-enables submit, which was disabled
     * before dispatch; the branches behave the same for every code.
     */
    override fun onRideEvent(event: ErrorResponse) {
        ProgressUtils.hide()
        btnNext.isEnabled = true
        val code = event.code
        val message = event.message
        when (code) {
            3, 62 -> {
                SnackbarUtils.show(activity, btnNext, message, "close", false)
            }

            16 -> {
                SnackbarUtils.show(
                    activity,
                    btnNext,
                    message,
                    "close",
                    false
                )
            }

            else -> {
                SnackbarUtils.show(
                    activity,
                    btnNext,
                    message,
                    "close",
                    false
                )
            }
        }
        // A message containing "expire" (case-sensitive) ends the countdown early and lets the
        // user resend at once.
        if (message.contains("expire")) {
            cancelResendTimer()
            val resendButtonTick =
                view?.findViewById<View>(ResourceIds.resendButton) as TextView?
            if (resendButtonTick != null) {
                resendButtonTick.text = getString(R.string.resend_code_now)
                resendButtonTick.isEnabled = true
                resendButtonTick.setTextColor(
                    ContextCompat.getColor(
                        activity!!.applicationContext,
                        R.color.colorPrimaryDark
                    )
                )
            }
        }
    }

    /**
     * Reads the inner bundle that newInstance stores under "param1"; without it, dataType stays 1
     * and no post is set, so submit and resend do nothing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = this.arguments
        if (bundle != null) {
            paramBundle = bundle.getBundle("param1")
            if (paramBundle != null) {
                // getInt gives 0 when the key is missing, which matches no branch here, leaves
                // every post null and later selects the phone verification title.
                dataType = paramBundle?.getInt("dataType")
                when (dataType) {
                    // Login, registration and e-mail posts share the "registerPOST" key. The
                    // non-null casts for types 1, 2 and 4 throw if the entry is missing, while
                    // type 3 accepts a missing post.
                    1 -> {
                        loginUserPost =
                            paramBundle?.getSerializable("registerPOST") as LoginUserPost
                    }

                    2 -> {
                        registerUserPost =
                            paramBundle?.getSerializable("registerPOST") as RegisterUserPost
                    }

                    3 -> {
                        emailVerificationPost =
                            paramBundle?.getSerializable("registerPOST") as EmailVerificationPost?
                    }
                    4 -> {
                        simSimPost =
                            paramBundle?.getSerializable(AppConfig.walletPostKey) as SimSim
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_otp, container, false)
        return rootView
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Null while the fragment is detached; the click handlers check it, so they do nothing after
     * detach.
     */
    private val safeContext: Context?
        get() = context

    /**
     * Wires up the code input, the title, and the submit, back and resend controls, then starts
     * the first countdown; the title and both button actions switch on dataType.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btnNext = view.findViewById<View>(R.id.btnNext) as Button
        val otpView = requireView().findViewById<View>(ResourceIds.otpView) as OtpView
        // Fires when all digits are entered; this is the only place otpCode is set.
        otpView.setOtpCompletionListener { otp ->
            otpCode = otp.toString()
        }


        when (dataType) {
            3 -> {
                val titleText = requireView().findViewById<View>(ResourceIds.titleText) as TextView
                titleText.setText(R.string.enter_email_ver)
            }
            4 -> {
                    val titleText = requireView().findViewById<View>(ResourceIds.titleText) as TextView
                    titleText.setText(R.string.simsim_verification)
            }
            else -> {
                val titleText = requireView().findViewById<View>(ResourceIds.titleText) as TextView
                titleText.setText(R.string.phone_verification)
            }
        }

        btnNext.setSafeOnClickListener {
            val context = safeContext
            if (context != null) {
                NavigationUtils.hideKeyboard(context, view)
                // Check if the OTP code is null or doesn't match the expected length
                if (otpCode == null || otpCode!!.length != otpLength) {
                    SnackbarUtils.show(
                        activity,
                        btnNext,
                        getString(R.string.please_fill_the_otp),
                        "close",
                        false
                    )
                    return@setSafeOnClickListener
                }
                // Second check against the live text: a code that was completed and then shortened
                // by one digit still has a six-character otpCode but only five characters here, so
                // it lands in the final else.
                val otpText = otpView.text
                if (otpText!!.isEmpty()) {
                    SnackbarUtils.show(
                        activity,
                        btnNext,
                        getString(R.string.please_fill_the_otp),
                        "close",
                        false
                    )
                    return@setSafeOnClickListener
                }
                if (otpText.length == otpLength) {
                    // Submit stays disabled until onRideEvent re-enables it on an error; success
                    // responses move on instead.
                    btnNext.isEnabled = false
                    when (dataType) {
                        2 -> {
                            if (registerUserPost != null) {
                                registerUserPost?.setPin(otpCode)
                                ProgressUtils.show(activity)
                                val controller = ApiController.getInstanceOrNull(context)
                                if (controller != null) controller.dispatchRequest(
                                    null, registerUserPost!!,
                                    3, this
                                )
                            }
                        }

                        1 -> {
                            if (loginUserPost != null) {
                                loginUserPost?.setPin(otpCode)
                                // Login sends a fresh copy with the same number, role, code and
                                // pin and null as the last argument, rather than the stored post.
                                val model = LoginUserPost(
                                    loginUserPost?.getNumber(),
                                    loginUserPost?.getRole(),
                                    loginUserPost?.getCode(),
                                    loginUserPost?.getPin(),
                                    null
                                )
                                ProgressUtils.show(activity)
                                val sender = ApiController.getInstanceOrNull(context)
                                if (sender != null) sender.dispatchRequest(
                                    null, model,
                                    62, this
                                )
                            }
                        }

                        3 -> {
                            if (emailVerificationPost != null) {
                                emailVerificationPost?.setPin(otpCode)
                                ProgressUtils.show(activity)
                                val controller =
                                    ApiController.getInstanceOrNull(context)
                                if (controller != null) controller.dispatchRequest(
                                    null,
                                    emailVerificationPost!!,
                                    47,
                                    this
                                )
                            }
                        }
                        4 -> {
                            if (simSimPost != null) {
                                try {
                                    // The wallet pin is sent as a number, so "012345" becomes
                                    // 12345; a parse failure is swallowed and the request still
                                    // goes out.
                                    simSimPost?.setPin(otpCode?.toInt())
                                } catch (_: Exception) {
                                }
                                ProgressUtils.show(activity)
                                val controller =
                                    ApiController.getInstanceOrNull(context)
                                if (controller != null) controller.dispatchRequest(
                                    null,
                                    simSimPost!!,
                                    57,
                                    this
                                )
                            }
                        }
                    }
                } else {
                    SnackbarUtils.show(
                        activity,
                        btnNext,
                        getString(R.string.please_fill_the_otp),
                        "close",
                        false
                    )
                }
            }
        }
        val backButton = requireView().findViewById<View>(ResourceIds.backArrow) as ImageButton
        backButton.setSafeOnClickListener {
            val context = BravoApplication.getInstance()?.applicationContext
            if (context != null) {
                NavigationUtils.hideKeyboard(context, view)
                activity?.onBackPressed()
            }
        }
        val backButtonLayout =
            requireView().findViewById<View>(ResourceIds.backArrowLayout) as LinearLayout
        backButtonLayout.setSafeOnClickListener {
            val context = BravoApplication.getInstance()?.applicationContext
            if (context != null) {
                NavigationUtils.hideKeyboard(context, view)
                activity?.onBackPressed()
            }
        }
        val resendButton = requireView().findViewById<View>(ResourceIds.resendButton) as TextView?
        resendButton?.setSafeOnClickListener {
            // Resend re-arms SMS retrieval before the request, and again when the success response
            // restarts the countdown; each pin is cleared so the same post asks for a new code.
            registerSmsRetriever()
            val context = safeContext
            if (context != null) {
                when (dataType) {
                    1 -> {
                        if (loginUserPost != null) {
                            loginUserPost?.setPin(null)
                            ProgressUtils.show(activity)
                            val loginPost = loginUserPost
                            if (loginPost != null) {
                                val loginSender =
                                    ApiController.getInstanceOrNull(context)
                                if (loginSender != null) loginSender.dispatchRequest(
                                    null, loginPost,
                                    1, this
                                )
                            }
                        }
                    }

                    3 -> {
                        if (emailVerificationPost != null) {
                            emailVerificationPost?.setPin(null)
                            ProgressUtils.show(activity)
                            val emailSender =
                                ApiController.getInstanceOrNull(context)
                            if (emailSender != null) emailSender.dispatchRequest(
                                null, emailVerificationPost!!,
                                46, this
                            )
                        }
                    }

                    4 -> {
                        if (simSimPost != null) {
                            simSimPost?.setPin(null)
                            ProgressUtils.show(activity)
                            val controller =
                                ApiController.getInstanceOrNull(context)
                            // The wallet resend sends no request body with code 56.
                            if (controller != null) controller.dispatchRequest(
                                null,
                                null,
                                56,
                                this
                            )
                        }
                    }

                    else -> {
                        // Registration and any unlisted dataType fall here; code 2 is sent only
                        // when registerUserPost is filled.
                        if (registerUserPost != null) {
                            registerUserPost?.setPin(null)
                            ProgressUtils.show(activity)
                            val registerContext = safeContext
                            if (registerContext != null) {
                                val sender =
                                    ApiController.getInstanceOrNull(registerContext)
                                if (sender != null) sender.dispatchRequest(
                                    null, registerUserPost!!,
                                    2, this
                                )
                            }
                        }
                    }
                }
            }
        }
        // The first countdown starts as soon as the view exists, treating the code as already
        // sent.
        startResendTimer()
    }

    companion object {
        /**
         * The caller's bundle is nested under "param1", the key onCreate reads.
         */
        fun newInstance(bundle: Bundle): OtpFragment {
            val fragment = OtpFragment()
            val args = Bundle()
            args.putBundle("param1", bundle)
            fragment.arguments = args
            return fragment
        }
    }
}
