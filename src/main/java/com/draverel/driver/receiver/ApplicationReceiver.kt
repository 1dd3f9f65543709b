/*
 * On every broadcast it receives, it starts NetworkUtils' asynchronous internet check, but only if
 * the application instance exists; otherwise it does nothing.
 */
package com.draverel.driver.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.draverel.driver.BravoApplication
import com.draverel.driver.utils.NetworkUtils

class ApplicationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val application = BravoApplication.getApplicationOrNull()
        application?.let { NetworkUtils.checkInternetAsync(it) }
    }
}
