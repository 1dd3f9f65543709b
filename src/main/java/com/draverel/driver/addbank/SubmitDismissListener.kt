/*
 * Stateless singleton listener that forwards dismissal of the submit dialog to
 * DialogBuilder.dismissRegistered.
 */
package com.draverel.driver.addbank

import android.content.DialogInterface
import com.draverel.driver.dialog.DialogBuilder

internal object SubmitDismissListener : DialogInterface.OnDismissListener {

    override fun onDismiss(di: DialogInterface) {
        DialogBuilder.dismissRegistered()
    }
}
