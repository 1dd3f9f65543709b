/*
 * Runs one connectivity probe off the main thread and reports a Boolean to the callback through
 * the main looper. It first checks for any connected network, then requests a fixed web page; only
 * HTTP 200 counts as online, while no network, any other status or an exception yields false.
 */
package com.draverel.driver.utils

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.draverel.driver.BravoApplication
import java.net.HttpURLConnection
import java.net.URL

internal class InternetCheckTask(private val callback: NetworkUtils.InternetCheckCallback) : Runnable {
    override fun run() {
        Thread {
            // A null application makes isNetworkConnected return true, so the HTTP probe still
            // runs.
            if (NetworkUtils.isNetworkConnected(BravoApplication.applicationOrNull)) {
                try {
                    val conn = URL("http://www.google.com").openConnection() as HttpURLConnection
                    conn.setRequestProperty("User-Agent", "Test")
                    conn.setRequestProperty("Connection", "close")
                    conn.connectTimeout = 1500
                    conn.connect()
                    val connected = conn.responseCode == 200
                    Handler(Looper.getMainLooper()).post { callback.onResult(connected) }
                    conn.disconnect()
                } catch (e: Exception) {
                    Log.e("", "Error checking internet connection", e)
                    Handler(Looper.getMainLooper()).post { callback.onResult(false) }
                }
            } else {
                Handler(Looper.getMainLooper()).post { callback.onResult(false) }
            }
        }.start()
    }
}
