/*
 * Callback interface with a single no-argument method, onDismiss, for implementers.
 */
package com.draverel.driver.callback

interface DismissListener {
    fun onDismiss()
}
