package com.draverel.driver.api2

import com.draverel.driver.SharedPrefs
import com.draverel.driver.user.UserSession
import com.draverel.driver.utils.ProgressUtils
import com.google.android.gms.tasks.e_2
import com.google.android.gms.tasks.j_2
import com.google.firebase.auth.h_2

/**
 * Progress is hidden whatever the task result. Only when task.r() is true are tokenTime and the
 * session token updated, and otherwise both keep their old values.
 */
object TokenCompleteListener : e_2<h_2> {

    override fun onComplete(task: j_2<h_2>) {
        ProgressUtils.hideProgress()
        if (task.r()) {
            // Stored in epoch milliseconds, marking when the saved token was refreshed.
            SharedPrefs.putLong("tokenTime", System.currentTimeMillis())
            val idToken = task.n()!!.c()
            val session = UserSession.loadSession()
            session.setTokenValue(idToken)
            session.save()
        }
    }
}
