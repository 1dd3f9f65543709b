/*
 * Builds a modal dialog that asks the driver to pick one of a fixed set of cancellation reasons,
 * then passes the chosen reason's text to a StringCallback. create() inflates the layout and fills
 * the radio group. setCallback and setGravity can then be chained, and show() must come last to
 * build, show and register the AlertDialog. The dialog field is only set in show(), so the close
 * and done buttons cannot dismiss anything before then. Each dismissal of a shown dialog runs a
 * shared listener that notifies DialogBuilder.
 */
package com.draverel.driver.addbank

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.draverel.driver.R
import com.draverel.driver.callback.StringCallback
import com.draverel.driver.dialog.DialogBuilder

class CancelDialog(private val activity: Activity?) {
    /**
     * This is the only way to get a filled-in instance, because inflateViews is private. A
     * directly constructed CancelDialog has null views, so addReason adds nothing.
     */
    companion object Builder {
        fun create(activity: Activity): CancelDialog {
            val cancelDialog = CancelDialog(activity)
            cancelDialog.inflateViews()
            return cancelDialog
        }
    }

    private var builder: AlertDialog.Builder? = null
    private var dialog: AlertDialog? = null
    private var contentView: View? = null

    private var closeButton: ImageView? = null
    private var errorText: TextView? = null

    private var doneButton: Button? = null
    private var radioGroup: RadioGroup? = null

    /**
     * Zero keeps the default window placement and dimming. Any other value makes show() set the
     * window gravity and turn off dimming.
     */
    private var gravity = 0

    private var callback: StringCallback? = null


    @SuppressLint("SetTextI18n")
    private fun inflateViews(): CancelDialog {
        // A null activity makes this cast throw, which is why create() only accepts a non-null
        // Activity.
        val inflater = activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        contentView = inflater.inflate(R.layout.dialog_cancel, null) as View
        this.radioGroup = this.contentView?.findViewById(R.id.rg_cancel)
        this.errorText = this.contentView?.findViewById(R.id.tv_error)
        this.doneButton = this.contentView?.findViewById(R.id.btn_done)
        this.closeButton = this.contentView?.findViewById(R.id.ivCancel)

        closeButton?.setOnClickListener {
            dialog?.dismiss()
        }
        this.doneButton?.setOnClickListener {
            // The text stays empty when no reason is checked, which shows the error and keeps the
            // dialog open. Checking id 3, for example, passes "Customer is not responding." to the
            // callback.
            var text = ""
            radioGroup?.let {
                if (it.checkedRadioButtonId != -1) {
                    val id: Int = it.checkedRadioButtonId
                    val radioButton = it.findViewById<View>(id) as RadioButton
                    text = radioButton.text?.toString() ?: ""
                }
                if (text.isEmpty()) {
                    errorText?.visibility = View.VISIBLE
                } else {
                    // Dismissing first runs CancelDismissListener, which calls
                    // DialogBuilder.dismissRegistered() before the callback gets the reason.
                    dialog?.dismiss()
                    callback?.onValue(text)
                }
            }
        }
        // These ids become the radio buttons' view ids, so checkedRadioButtonId returns one of
        // them, or -1 when nothing is checked.
        addReason(1, "Customer asked to cancel the ride.")
        addReason(2, "Far away booking.")
        addReason(3, "Customer is not responding.")
        addReason(4, "Area security issue.")
        addReason(5, "Personal emergency.")
        addReason(6, "Car broke down.")
        addReason(7, "Customer misbehaved.")
        addReason(8, "Extra passengers/Luggage.")
        addReason(9, "Traffic issue/road Blockage.")
        return this
    }

    /**
     * Does nothing while radioGroup is null. Each click on a reason hides the error text that an
     * empty submit showed.
     */
    fun addReason(id: Int, value: String) {
        radioGroup?.let {
            val inflater =
                activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val radioButton = inflater.inflate(R.layout.radio_item, null) as RadioButton
            radioButton.id = id
            radioButton.text = value
            radioButton.setOnClickListener {
                errorText?.visibility = View.GONE
            }
            it.addView(radioButton)
        }
    }

    fun setCallback(callback: StringCallback): CancelDialog {
        this.callback = callback
        return this
    }

    fun setGravity(gravity: Int): CancelDialog {
        this.gravity = gravity
        return this
    }

    /**
     * Returns null when the activity is missing or finishing, or when building the dialog throws,
     * so the caller cannot tell these cases apart. Each call creates a new AlertDialog around the
     * same contentView and overwrites the dialog field.
     */
    fun show(): AlertDialog? {
        try {
            return if (null != this.activity && !this.activity.isFinishing) {
                this.builder = AlertDialog.Builder(this.activity)
                this.builder?.setView(this.contentView)
                this.builder?.setCancelable(false)
                dialog = this.builder?.create()
                val window = this.dialog?.window
                val wlp: WindowManager.LayoutParams? = window?.attributes

                if (wlp != null) {
                    wlp.windowAnimations = R.style.CustomAnimations
                }
                this.dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                if (gravity != 0) {
                    if (wlp != null) {
                        wlp.gravity = gravity
                    }
                    if (wlp != null) {
                        // Only the FLAG_DIM_BEHIND bit is cleared and all other flags are kept.
                        // For example, a bottom gravity shows the dialog at the bottom with no
                        // dimmed background.
                        wlp.flags = wlp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
                    }
                    this.dialog?.window?.attributes = wlp
                }
                this.dialog?.setOnDismissListener(CancelDismissListener)
                this.dialog?.show()
               // Registration happens only after show() succeeds, and the dismiss listener set
               // above later calls dismissRegistered.
               this.dialog?.let { DialogBuilder.registerDialog(it) }
                this.dialog
            } else {
                null
            }
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * A single object shared by all CancelDialog instances. It ignores which dialog was dismissed.
     */
    private object CancelDismissListener: DialogInterface.OnDismissListener{
        override fun onDismiss(dialogInterface: DialogInterface?) {
            DialogBuilder.dismissRegistered()

        }
    }
}
