/*
 * Debounces clicks: a click arriving less than intervalMillis after the last accepted one is
 * dropped, so with 1000 ms, taps at 0 and 400 ms run onSafeClick once.
 */
package com.draverel.driver.utils

import android.os.SystemClock
import android.view.View

open class SafeClickListener(
    private var intervalMillis: Int = 1000,
    private val onSafeClick: (View) -> Unit
) : View.OnClickListener {
    private var lastClickTime: Long = 0

    override fun onClick(v: View) {
        if (SystemClock.elapsedRealtime() - lastClickTime < intervalMillis) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()
        onSafeClick(v)
    }
}
