/*
 * Decides whether the device has network access in two ways. isNetworkConnected inspects the
 * connectivity service's network states synchronously. checkInternetAsync schedules an
 * InternetCheckTask, which calls isNetworkConnected and then probes a web page. Results of the
 * async path always reach InternetCheckCallback on the main thread.
 */
package com.draverel.driver.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkInfo
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log

object NetworkUtils {
    interface InternetCheckCallback {
        fun onResult(value: Boolean)
    }

    /**
     * Checks whether any network reports a connected state; returns true when no context is given.
     */
    @JvmStatic
    fun isNetworkConnected(context: Context?): Boolean {
        val connectivityManager: ConnectivityManager
        if (context != null) {
            connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        } else {
            return true
        }
        // From Lollipop on, the loop checks each network's NetworkInfo and stops at the first
        // CONNECTED one; older versions scan allNetworkInfo instead; an empty list returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val networks = connectivityManager.allNetworks
            for (network in networks) {
                val networkInfo = connectivityManager.getNetworkInfo(network)
                if (networkInfo != null && networkInfo.state == NetworkInfo.State.CONNECTED) {
                    return true
                }
            }
        } else {
            if (connectivityManager != null) {
                //noinspection deprecation
                val networkInfoList = connectivityManager.allNetworkInfo
                if (networkInfoList != null) {
                    for (networkInfo in networkInfoList) {
                        if (networkInfo.state == NetworkInfo.State.CONNECTED) {
                            Log.d("Network", "NETWORKNAME: " + networkInfo.typeName)
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Posts the task to the main looper with a 3000 ms delay, so the callback arrives at least
     * three seconds later; the lock only covers the scheduling.
     */
    @Synchronized
    fun checkInternetAsync(callback: InternetCheckCallback) {
        Handler(Looper.getMainLooper()).postDelayed(InternetCheckTask(callback), 3000)
    }
}
