/*
 * Supplies a dialog fragment base whose dialog is a Material bottom sheet that uses the theme
 * returned by getTheme.
 */
package com.draverel.driver.addbank

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AppCompatDialogFragment
import com.draverel.driver.R
import com.google.android.material.bottomsheet.BottomSheetDialog

open class BottomSheetFragment : AppCompatDialogFragment() {

    override fun getTheme(): Int = R.style.BottomSheetDialogTheme

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        // The returned bottom sheet takes its theme from getTheme, so subclasses get the
        // bottom-sheet style.
        return BottomSheetDialog(
            context ?: context!!,
            theme
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
