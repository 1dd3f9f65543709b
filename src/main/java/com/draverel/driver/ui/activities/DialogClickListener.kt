/*
 * Adapts a Kotlin lambda to DialogInterface.OnClickListener, forwarding the dialog and the which
 * value unchanged.
 */
package com.draverel.driver.ui.activities

import android.content.DialogInterface

class DialogClickListener(private val callback: (DialogInterface?, Int) -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        callback(dialog, which)
    }

}
