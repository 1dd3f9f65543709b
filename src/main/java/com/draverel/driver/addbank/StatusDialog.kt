/*
 * Shows a non-cancelable status dialog over an activity, built from either a loader layout or an
 * accept layout. The factory creates an instance and inflates one layout into view. Each call to
 * show or showWithAnimation builds a fresh AlertDialog around that same view, and dismiss closes
 * the most recent one. The dialog listeners keep the showing flag in step with the dialog; on
 * dismissal they also hide the shared ProgressUtils progress and clear its handler.
 */
package com.draverel.driver.addbank

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.airbnb.lottie.LottieAnimationView
import com.draverel.driver.R
import com.draverel.driver.utils.ProgressUtils

class StatusDialog(activity: Activity?) {
    private var dialogBuilder: AlertDialog.Builder? = null
    private var dialog: AlertDialog? = null
    private var activity: Activity? = activity
    private var view: View? = null
    /**
     * Set true by the show listener and false by the dismiss listener of each dialog this class
     * builds.
     */
    private var showing = false

    companion object {
        @JvmField val factory = StatusDialogFactory()

        @JvmStatic
        fun withLoaderView(dialog: StatusDialog): StatusDialog {
            dialog.inflateLoaderLayout()
            return dialog
        }

        @JvmStatic
        fun withAcceptView(dialog: StatusDialog): StatusDialog {
            dialog.inflateAcceptLayout()
            return dialog
        }

        @JvmStatic
        internal fun setShowing(dialog: StatusDialog, showing: Boolean) {
            dialog.showing = showing
        }
    }

    // --- Fábrica ---
    class StatusDialogFactory internal constructor() {
        /**
         * Each factory call builds a new instance with its own inflated view.
         */
        fun createLoader(activity: Activity): StatusDialog =
            withLoaderView(StatusDialog(activity))

        fun createAccept(activity: Activity): StatusDialog =
            withAcceptView(StatusDialog(activity))
    }

    // --- Inicialização de views ---
    private fun inflateLoaderLayout(): StatusDialog {
        // A null activity makes this cast throw, as in the accept variant; the factory methods
        // take a non-null Activity.
        val inflater = activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        view = inflater.inflate(R.layout.dialog_loader, null)
        return this
    }

    private fun inflateAcceptLayout(): StatusDialog {
        val inflater = activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        view = inflater.inflate(R.layout.dialog_accept, null)
        return this
    }

    // --- Métodos de exibição ---
    fun dismiss() {
        // Exceptions from dismissing are swallowed; the call does nothing if no dialog has been
        // built.
        try { dialog?.dismiss() } catch (ignored: Exception) {}
    }

    fun show(): StatusDialog? {
        return try {
            // A null activity returns null without building a dialog.
            val activity = activity ?: return null

            dialogBuilder = AlertDialog.Builder(activity).apply {
                setView(view)
                setCancelable(false)
            }

            dialog = dialogBuilder!!.create().apply {
                window?.attributes?.windowAnimations = R.style.CustomAnimations
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // Dismissal also ends any progress shown through ProgressUtils and clears its
                // handler.
                setOnDismissListener {
                    setShowing(this@StatusDialog, false)
                    ProgressUtils.hide()
                    ProgressUtils.handler = null
                }
                setOnShowListener {
                    setShowing(this@StatusDialog, true)
                }
            }

            // The dialog is shown only while the activity is not finishing; a finishing activity,
            // or any exception while building or showing, gives null.
            if (!activity.isFinishing) {
                dialog?.show()
                this
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    fun showWithAnimation(event: String): StatusDialog? {
        return try {
            // Unlike show, a null activity here returns this rather than null.
            val activity = activity ?: return this

            dialogBuilder = AlertDialog.Builder(activity)
            // If the inflated layout has no lt_image, image is null and the dialog shows with no
            // animation.
            val image = view?.findViewById<LottieAnimationView>(R.id.lt_image)
            dialogBuilder!!.setView(view)

            // Unknown event names fall back to the accept animation; for example, "cancel" plays
            // accept_data.json.
            when (event) {
                "accepting" -> image?.setAnimation("accept_data.json")
                "starting" -> image?.setAnimation("data_starting.json")
                "arriving" -> image?.setAnimation("data_arriving.json")
                "ending" -> image?.setAnimation("data_ending.json")
                else -> image?.setAnimation("accept_data.json")
            }

            image?.playAnimation()
            // loop(true) repeats the animation for as long as it is displayed.
            image?.loop(true)

            dialogBuilder!!.setCancelable(false)
            dialog = dialogBuilder!!.create().apply {
                window?.attributes?.windowAnimations = R.style.CustomAnimations
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setOnDismissListener {
                    setShowing(this@StatusDialog, false)
                    ProgressUtils.hide()
                    ProgressUtils.handler = null
                }
                setOnShowListener {
                    setShowing(this@StatusDialog, true)
                }
            }

            if (!activity.isFinishing) {
                dialog?.show()
                this
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }
}
