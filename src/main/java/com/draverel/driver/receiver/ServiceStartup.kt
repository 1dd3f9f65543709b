/*
 * Restarts the location service when a broadcast arrives, but only if the saved session has a user
 * who is marked available and not suspended; every other case returns without acting.
 */
package com.draverel.driver.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.draverel.driver.BravoApplication
import com.draverel.driver.user.UserSession

class ServiceStartup : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Log.e("bootcompletekhi : ", "loadfirst")
        Log.e("bootcompletekhi : ", "loadhandler")
        val userdata = UserSession.loadSession()
        if (userdata.userInfo != null) {
            if (userdata.userInfo.isDriverAvailable) {
                // A null or empty suspendedAt counts as not suspended; any non-empty value blocks
                // the restart.
                if (userdata.userInfo.suspendedAt != null && userdata.userInfo.suspendedAt.isNotEmpty())
                    return
                Log.e("bootcompletekhi : ", "startservice")
                BravoApplication.getApplicationOrNull()?.restartLocationService()
            }
        }
    }

}
