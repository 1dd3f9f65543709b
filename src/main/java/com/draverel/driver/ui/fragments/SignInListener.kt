/*
 * Receives the result of the Firebase custom-token sign-in started by OtpFragment.signInWithToken.
 * On success it forces a fresh ID token, records the time, stores the token in the session and
 * hands the session to navigateAfterLogin. On a failure of either task it shows the exception
 * message, or "error", in a snackbar.
 */
package com.draverel.driver.ui.fragments

import com.draverel.driver.SharedPrefs as AppSession
import com.draverel.driver.user.UserSession as DriverAuth
import com.draverel.driver.utils.ProgressUtils
import com.draverel.driver.utils.SnackbarUtils
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GetTokenResult

/**
 * The no-argument constructor leaves fragment and session null, and the !! uses below then throw,
 * so only the two-argument constructor gives a working listener.
 */
internal class SignInListener() :
    OnCompleteListener<AuthResult> {
    private var fragment: OtpFragment? = null
    private var userSession: DriverAuth? = null

    constructor(otpFragment: OtpFragment, session: DriverAuth?) : this() {
        fragment = otpFragment
        userSession = session
    }

    override fun onComplete(task: Task<AuthResult>) {
        if (task.isSuccessful) {
            val mAuth = FirebaseAuth.getInstance()
            val user = mAuth.currentUser
            if (user != null) {
                // true forces a token refresh instead of a cached token; the progress indicator
                // stays up until TokenListener runs.
                val tokenTask = user.getIdToken(true)
                if (tokenTask != null) tokenTask.addOnCompleteListener(TokenListener())
            }
        } else {
            ProgressUtils.hide()
            val errorMessage = task.exception?.message ?: "error"
            SnackbarUtils.show(
                fragment!!.activity,
                fragment!!.btnNext,
                errorMessage,
                "close",
                false
            )
        }
    }

    /**
     * Inner, so it shares the outer listener's fragment and session.
     */
    inner class TokenListener : OnCompleteListener<GetTokenResult> {
        override fun onComplete(task: Task<GetTokenResult>) {
            ProgressUtils.hide()
            if (task.isSuccessful) {
                // tokenTime holds the wall-clock milliseconds at which this token arrived.
                AppSession.putLong("tokenTime", System.currentTimeMillis())
                // Get ID token here.
                val token = task.result!!.token
                userSession!!.tokenValue = (token)
                fragment!!.navigateAfterLogin(userSession)
            } else {
                val errorMessage = task.exception?.message ?: "error"
                SnackbarUtils.show(
                    fragment!!.activity,
                    fragment!!.btnNext,
                    errorMessage,
                    "close",
                    false
                )
            }
        }
    }
}
