/*
 * Shows a dialog for a dispute submission from dispute_submit_dialog, inflated once by create
 * through setupView. Its cancel-ride button disables the dispute button and dismisses the dialog.
 * show builds a new non-cancelable AlertDialog around that view, applies the optional gravity,
 * registers it with DialogBuilder and sends its dismissal through SubmitDismissListener; create
 * must come before show.
 */
package com.draverel.driver.addbank

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import com.draverel.driver.R
import com.draverel.driver.dialog.DialogBuilder

class DisputeSubmitDialog(private var activity: Activity?) {

    private var view: View? = null
    private var gravity: Int = 0
    private var builder: AlertDialog.Builder? = null
    private var dialog: AlertDialog? = null
    private var disputeButton: Button? = null
    private var cancelRideButton: Button? = null

    private fun setupView(): DisputeSubmitDialog {
        val inflater = activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        view = inflater.inflate(R.layout.dispute_submit_dialog, null)
        cancelRideButton = view?.findViewById(R.id.yes_cancel_ride)
        disputeButton = view?.findViewById(R.id.dispute_button)
        // dialog stays null until show runs, so a click before then only disables the dispute
        // button.
        cancelRideButton?.setOnClickListener {
            disputeButton?.isEnabled = false
            dialog?.dismiss()
        }
        return this
    }

    /**
     * Read only inside show, so it must be set before show; returns this for chaining.
     */
    fun setGravity(gravity: Int): DisputeSubmitDialog {
        this.gravity = gravity
        return this
    }

    fun show(): AlertDialog? {
        try {
            if (activity != null && !activity!!.isFinishing) {
                builder = AlertDialog.Builder(activity!!)
                builder!!.setView(view)
                // Not cancelable: back presses and outside touches leave it open, so within this
                // class only the cancel-ride button closes it.
                val cancebleOnTouch = false
                builder!!.setCancelable(cancebleOnTouch)
                dialog = builder!!.create()
                val window = dialog!!.window
                val attributes = window?.attributes
                if (attributes != null) {
                    attributes.windowAnimations = R.style.CustomAnimations
                }
                dialog!!.window?.setBackgroundDrawable(
                    ColorDrawable(
                        Color.WHITE
                    )
                )
                // A nonzero gravity anchors the window and clears FLAG_DIM_BEHIND, so nothing
                // behind it is dimmed.
                if (gravity != 0) {
                    if (attributes != null) {
                        attributes.gravity = gravity
                        attributes.flags = attributes.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv() //this line is to remove dim
                    }
                    dialog!!.window?.attributes = attributes
                }
                // Replaces the white background above, so the window ends up transparent.
                dialog!!.window?.setBackgroundDrawable(
                    ColorDrawable(
                        Color.TRANSPARENT
                    )
                )
                dialog!!.setOnDismissListener(SubmitDismissListener)
                dialog!!.show()
                // Registered only once show has succeeded; SubmitDismissListener calls
                // dismissRegistered on close.
                DialogBuilder.registerDialog(dialog)
                return dialog
            }
            return null
        } catch (e: Exception) {
            // Any exception yields null, so callers must handle a null result.
            return null
        }
    }

    companion object Factory {
        /**
         * The only path that runs the private setupView; without it view stays null.
         */
        fun create(activity: Activity): DisputeSubmitDialog =
            DisputeSubmitDialog(activity).apply {
                setupView()
            }
    }
}
