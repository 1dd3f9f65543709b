/*
 * Shows user messages either as a Snackbar attached to a given activity's content view or as short
 * toasts built from the application context. The object keeps the latest Snackbar in a field,
 * which the lint suppression on the object covers.
 */
package com.draverel.driver.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.google.android.material.snackbar.Snackbar

@SuppressLint("StaticFieldLeak")
object MessageHelper {
    /**
     * Replaced on each showSnackbar call; until then it keeps a reference into that activity's
     * view hierarchy.
     */
    private var snackbar: Snackbar? = null

    init {
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(inputMessage: Message) {
                val applicationInstance = BravoApplication.applicationOrNull
                val currentActivity = applicationInstance?.currentActivity
                if (currentActivity != null && !currentActivity.isFinishing) {
                    val applicationInstance:Application? = BravoApplication.applicationOrNull
                    Toast.makeText(applicationInstance?.applicationContext, "Message Received\n$inputMessage", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Raises the text view's line limit to 3 so longer messages wrap; any exception, such as a
     * missing content view or text view, is swallowed and nothing is shown.
     */
    fun showSnackbar(message: String, activity: Activity) {
        try {
            snackbar = Snackbar.make(activity.findViewById<View>(android.R.id.content), message, Snackbar.LENGTH_LONG)
            val snackbarView = snackbar?.view
            val textView = snackbarView?.findViewById<View>(R.id.snackbar_text) as TextView
            textView.maxLines = 3
            snackbar?.show()
        } catch (message: Exception) {
        }
    }
    /**
     * Toast.makeText needs a thread with a Looper, normally the main thread; showMessageToast
     * below behaves the same way.
     */
    fun showToast(message: String) {
        val applicationInstance:Application? = BravoApplication.applicationOrNull
        Toast.makeText(applicationInstance?.applicationContext, message, Toast.LENGTH_SHORT)
            .show()
    }
    fun showMessageToast(message: String) {
        val applicationInstance:Application? = BravoApplication.applicationOrNull
        Toast.makeText(applicationInstance?.applicationContext, message, Toast.LENGTH_SHORT)
            .show()
    }
}
