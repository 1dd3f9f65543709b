/*
 * Shows a long-duration Material snackbar anchored to a view and keeps a reference to it, so the
 * next show or a dismiss closes the one on screen first.
 */
package com.draverel.driver.utils

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import com.draverel.driver.R
import com.google.android.material.snackbar.Snackbar

/**
 * One app-wide snackbar: showing a new message replaces the one on screen. success picks a green
 * background, otherwise red; the action text only closes the snackbar.
 */
object SnackbarUtils {
    private var snackbar: Snackbar? = null

    fun show(context: Context?, view: View?, message: String?, action: String, success: Boolean) {
        // With no view to anchor to, nothing is shown and the current snackbar stays as it is.
        val anchor = view ?: return
        snackbar?.dismiss()
        // A null message gives an empty snackbar rather than a failure.
        snackbar = Snackbar.make(anchor, message ?: "", Snackbar.LENGTH_LONG).apply {
            setBackgroundTint(if (success) ContextCompat.getColor(anchor.context, R.color.colorPrimary) else Color.parseColor("#C62828"))
            setAction(action) { dismiss() }
            show()
        }
    }

    fun showSnackbar(context: Context?, view: View?, message: String?, action: String, success: Boolean) =
        show(context, view, message, action, success)

    fun dismiss() {
        snackbar?.dismiss()
        snackbar = null
    }
}
