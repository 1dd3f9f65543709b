/*
 * Shows a dialog for disputing a ride history entry, with five reasons as radio buttons, each
 * paired with its own input layout. Picking a reason shows only that reason's layout, hides the
 * cancel button and reveals the submit button. On submit, the checked button's label and the text
 * typed under it go to the PairCallback. The views are inflated and wired once by create, through
 * setupViews; setGravity and setCallback store settings, and show builds a new AlertDialog around
 * that view and registers it with DialogBuilder. The flow needs create before show, and a reason
 * checked before submit.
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
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import com.draverel.driver.R
import com.draverel.driver.ResourceIds
import com.draverel.driver.callback.PairCallback
import com.draverel.driver.dialog.DialogBuilder

/**
 * The activity is nullable: show returns null rather than building a dialog when it is null or
 * finishing.
 */
class DisputeDetailDialog(private var activity: Activity?) {

    /**
     * Inflated once by setupViews and shared by show and every listener, which look up their child
     * views by id on each click.
     */
    private var view: View? = null
    /**
     * Assigned only inside the submit listener, so reading it before the first submit throws
     * UninitializedPropertyAccessException.
     */
    lateinit var radioButton: RadioButton
    /**
     * Zero means show leaves the window's position and dimming unchanged.
     */
    private var gravity: Int = 0
    private var builder: AlertDialog.Builder? = null
    private var dialog: AlertDialog? = null
    private var submitButton: Button? = null
    /**
     * When null, submit still computes the text but sends it nowhere.
     */
    private var callback: PairCallback? = null
    private var radioGroup: RadioGroup? = null
    /**
     * Overwritten on every submit, so the value from an earlier tap never carries over.
     */
    private var disputeText = ""

    /**
     * Runs on every reason click, so the cancel button is gone and submit is visible once any
     * reason has been picked.
     */
    private fun refreshButtons() {
        val btnCancle = view?.findViewById<Button>(ResourceIds.cancelButton)
        if (btnCancle != null) btnCancle.visibility = View.GONE
        submitButton?.visibility = View.VISIBLE
    }

    private fun setupViews(): DisputeDetailDialog {
        // create always passes a non-null Activity; with a null one this cast would throw.
        val inflater = activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        view = inflater.inflate(R.layout.history_dispute_detail_layout, null)

        submitButton = view?.findViewById(R.id.dispute_submit_button)
        radioGroup = view?.findViewById(R.id.radio_group)

        // Each of the five reason listeners follows one pattern: show its own layout and hide the
        // other four; for example, tapping the third reason shows thirdReasonLayout and hides the
        // first, second, fourth and fifth layouts.
        view?.findViewById<RadioButton>(ResourceIds.firstReasonRadio)
            ?.setOnClickListener {
                refreshButtons()
                view?.findViewById<LinearLayout>(ResourceIds.firstReasonLayout)?.visibility = View.VISIBLE
                view?.findViewById<LinearLayout>(ResourceIds.secondReasonLayout)?.visibility = View.GONE
                view?.findViewById<LinearLayout>(ResourceIds.thirdReasonLayout)?.visibility = View.GONE
                view?.findViewById<LinearLayout>(ResourceIds.fourthReasonLayout)?.visibility = View.GONE
                view?.findViewById<LinearLayout>(ResourceIds.fifthReasonLayout)?.visibility = View.GONE
            }
        view?.findViewById<RadioButton>(ResourceIds.secondReasonRadio)
            ?.setOnClickListener {
                refreshButtons()
                view?.findViewById<LinearLayout>(ResourceIds.firstReasonLayout)?.visibility = View.GONE
                view?.findViewById<LinearLayout>(ResourceIds.secondReasonLayout)?.visibility = View.VISIBLE
                view?.findViewById<LinearLayout>(ResourceIds.thirdReasonLayout)?.visibility = View.GONE
                view?.findViewById<LinearLayout>(ResourceIds.fourthReasonLayout)?.visibility = View.GONE
                view?.findViewById<LinearLayout>(ResourceIds.fifthReasonLayout)?.visibility = View.GONE
            }
        view?.findViewById<RadioButton>(ResourceIds.thirdReasonRadio)
            ?.setOnClickListener {
                refreshButtons()
                view?.findViewById<LinearLayout>(ResourceIds.firstReasonLayout)?.visibility = View.GONE
                view?.findViewById<LinearLayout>(ResourceIds.secondReasonLayout)?.visibility = View.GONE
                view?.findViewById<LinearLayout>(ResourceIds.thirdReasonLayout)?.visibility = View.VISIBLE
                view?.findViewById<LinearLayout>(ResourceIds.fourthReasonLayout)?.visibility = View.GONE
                view?.findViewById<LinearLayout>(ResourceIds.fifthReasonLayout)?.visibility = View.GONE
            }

        view?.findViewById<RadioButton>(ResourceIds.fourthReasonRadio)
            ?.setOnClickListener {
                refreshButtons()
                view?.findViewById<LinearLayout>(ResourceIds.firstReasonLayout)?.visibility = View.GONE
                view?.findViewById<LinearLayout>(ResourceIds.secondReasonLayout)?.visibility = View.GONE
                view?.findViewById<LinearLayout>(ResourceIds.thirdReasonLayout)?.visibility = View.GONE
                view?.findViewById<LinearLayout>(ResourceIds.fourthReasonLayout)?.visibility = View.VISIBLE
                view?.findViewById<LinearLayout>(ResourceIds.fifthReasonLayout)?.visibility = View.GONE
            }
        view?.findViewById<RadioButton>(ResourceIds.fifthReasonRadio)
            ?.setOnClickListener {
                refreshButtons()
                view?.findViewById<LinearLayout>(ResourceIds.firstReasonLayout)?.visibility = View.GONE
                view?.findViewById<LinearLayout>(ResourceIds.secondReasonLayout)?.visibility = View.GONE
                view?.findViewById<LinearLayout>(ResourceIds.thirdReasonLayout)?.visibility = View.GONE
                view?.findViewById<LinearLayout>(ResourceIds.fourthReasonLayout)?.visibility = View.GONE
                view?.findViewById<LinearLayout>(ResourceIds.fifthReasonLayout)?.visibility = View.VISIBLE
            }
        // Reads only the input under the checked reason, so text typed under a reason picked
        // earlier is not sent with another one.
        submitButton?.setOnClickListener {
            // The checked reason's input, when it is not empty
            disputeText =
                if (view?.findViewById<RadioButton>(ResourceIds.firstReasonRadio)?.isChecked == true && view?.findViewById<EditText>(ResourceIds.firstReasonInput)?.text.toString() != "") {
                    // Branches are tried from first to fifth and the first match wins; if the
                    // fourth reason is checked with an empty input, the first three fail on
                    // isChecked, the fourth fails on its text, the fifth is not checked, and the
                    // result is "".
                    view?.findViewById<EditText>(ResourceIds.firstReasonInput)?.text.toString()
                } else if (view?.findViewById<RadioButton>(ResourceIds.secondReasonRadio)?.isChecked == true && view?.findViewById<EditText>(ResourceIds.secondReasonInput)?.text.toString() != "") {
                    view?.findViewById<EditText>(ResourceIds.secondReasonInput)?.text.toString()
                } else if (view?.findViewById<RadioButton>(ResourceIds.thirdReasonRadio)?.isChecked == true && view?.findViewById<EditText>(ResourceIds.thirdReasonInput)?.text.toString() != "") {
                    view?.findViewById<EditText>(ResourceIds.thirdReasonInput)?.text.toString()
                } else if (view?.findViewById<RadioButton>(ResourceIds.fourthReasonRadio)?.isChecked == true && view?.findViewById<EditText>(ResourceIds.fourthReasonInput)?.text.toString() != "") {
                    view?.findViewById<EditText>(ResourceIds.fourthReasonInput)?.text.toString()
                } else if (view?.findViewById<RadioButton>(ResourceIds.fifthReasonRadio)?.isChecked == true && view?.findViewById<EditText>(ResourceIds.fifthReasonInput)?.text.toString() != "") {
                    view?.findViewById<EditText>(ResourceIds.fifthReasonInput)?.text.toString()
                } else {
                    ""
                }
            // checkedRadioButtonId is -1 when nothing in the group is checked; the lookup then
            // yields null and the non-null assertion throws, so this path depends on a reason
            // being checked.
            val radioButtonID = radioGroup!!.checkedRadioButtonId
            radioButton = view?.findViewById<RadioButton>(radioButtonID)!!
            // The first value is the checked button's label and the second is the typed detail,
            // which may be "".
            callback?.onPairReady(radioButton.text.toString(), disputeText)
        }
        return this
    }

    /**
     * Read only inside show, so it must be set before show to take effect; returns this so calls
     * can be chained after create.
     */
    fun setGravity(gravity: Int): DisputeDetailDialog {
        this.gravity = gravity
        return this
    }

    /**
     * Read when submit is tapped, so it can be set before or after show.
     */
    fun setCallback(callback: PairCallback): DisputeDetailDialog {
        this.callback = callback
        return this
    }

    /**
     * Each call makes a new builder and dialog and overwrites the dialog field; it returns the
     * shown dialog, or null when the activity is missing, finishing, or any step throws.
     */
    fun show(): AlertDialog? {
        try {
            if (activity != null && !activity!!.isFinishing) {
                builder = AlertDialog.Builder(activity!!)
                builder!!.setView(view)
                // Back presses and outside touches close the dialog, and DetailDismissListener
                // still runs on that path.
                val cancebleOnTouch = true
                builder!!.setCancelable(cancebleOnTouch)
                dialog = builder!!.create()
                val window = dialog!!.window
                // These attributes are changed in place and written back only in the gravity
                // branch below.
                val attributes = window?.attributes
                if (attributes != null) {
                    attributes.windowAnimations = R.style.CustomAnimations
                }
                // Replaced by the transparent background set further down, so the final window
                // background is transparent.
                dialog!!.window?.setBackgroundDrawable(
                    ColorDrawable(
                        Color.WHITE
                    )
                )
                // A nonzero value such as Gravity.BOTTOM (80) anchors the window to that edge and
                // clears FLAG_DIM_BEHIND, so the screen behind stays undimmed.
                if (gravity != 0) {
                    if (attributes != null) {
                        attributes.gravity = gravity
                        attributes.flags = attributes.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv() //this line is to remove dim
                    }
                    dialog!!.window?.attributes = attributes
                }
                // Clearing both flags lets the reason inputs take focus and bring up the soft
                // keyboard.
                dialog!!.window?.clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                )
                dialog!!.window?.setSoftInputMode(512)
                dialog!!.window?.setBackgroundDrawable(
                    ColorDrawable(
                        Color.TRANSPARENT
                    )
                )
                dialog!!.setOnDismissListener(DetailDismissListener)
                dialog!!.show()
                // Registered only after show succeeds; the dismiss listener set above pairs this
                // with DialogBuilder.dismissRegistered.
                DialogBuilder.registerDialog(dialog)
                return dialog
            }
            return null
        } catch (e: Exception) {
            // Every exception is swallowed here, so callers see only a null result.
            return null
        }
    }

    companion object Factory {
        /**
         * The only path that runs the private setupViews; building with the constructor alone
         * leaves view null, so show would wrap an empty dialog.
         */
        fun create(activity: Activity): DisputeDetailDialog =
            DisputeDetailDialog(activity).apply {
                setupViews()
            }
    }
}
