/*
 * Keeps at most one loader dialog on screen across the app: show closes any open loader before
 * opening one over the given activity, and hide forgets it before dismissing it.
 */
package com.draverel.driver.utils

import android.app.Activity
import android.content.Context
import android.os.Handler
import com.draverel.driver.addbank.StatusDialog

/**
 * One app-wide modal loader (StatusDialog's loader view). It is shown only over an activity; a
 * new show replaces the loader already on screen.
 */
object ProgressUtils {
    private var dialog: StatusDialog? = null

    /**
     * Cleared by StatusDialog when its loader is dismissed.
     */
    var handler: Handler? = null

    fun show(context: Context?) {
        // A null or non-activity context returns before hide runs, so a loader already shown stays
        // up.
        val activity = context as? Activity ?: return
        hide()
        dialog = StatusDialog.factory.createLoader(activity).show()
    }

    fun hide() {
        val shown = dialog
        dialog = null
        shown?.dismiss()
    }
}
