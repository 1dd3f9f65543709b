/*
 * Stateless singleton listener that forwards any dismissal of the dialog it is attached to to
 * DialogBuilder.dismissRegistered.
 */
package com.draverel.driver.addbank

import android.content.DialogInterface
import com.draverel.driver.dialog.DialogBuilder

internal object DetailDismissListener : DialogInterface.OnDismissListener {

    override fun onDismiss(di: DialogInterface) {
        DialogBuilder.dismissRegistered()
    }
}
