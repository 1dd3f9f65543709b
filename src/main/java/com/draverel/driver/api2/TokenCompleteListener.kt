package com.draverel.driver.api2

import com.draverel.driver.SharedPrefs
import com.draverel.driver.user.UserSession
import com.draverel.driver.utils.ProgressUtils
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.GetTokenResult

/**
 * Progress is hidden whatever the task result. Only when task.isSuccessful are tokenTime and the
 * session token updated, and otherwise both keep their old values.
 */
object TokenCompleteListener : OnCompleteListener<GetTokenResult> {

    override fun onComplete(task: Task<GetTokenResult>) {
        ProgressUtils.hide()
        if (task.isSuccessful) {
            // Stored in epoch milliseconds, marking when the saved token was refreshed.
            SharedPrefs.putLong("tokenTime", System.currentTimeMillis())
            val idToken = task.result!!.token
            val session = UserSession.loadSession()
            session.setTokenValue(idToken)
            session.save()
        }
    }
}
