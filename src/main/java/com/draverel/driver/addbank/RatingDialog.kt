/*
 * Builds and shows a dialog in which the user gives a star rating and optional feedback for the
 * rider of a Ride, then sends that rating to the server. The factory creates the object and at
 * once inflates and binds the dialog_rating views. Setters then fill in the ride, callback and
 * gravity, and createDialog binds the ride again before it builds and shows the AlertDialog. On
 * submit the dialog is dismissed, progress is shown and the request is dispatched with this object
 * as the RideCallback, whose handlers hide the progress when the reply arrives.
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
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.draverel.driver.R
import com.draverel.driver.api.ErrorResponse
import com.draverel.driver.api.SuccessResponse
import com.draverel.driver.api.model.Rating
import com.draverel.driver.g.ride.Ride
import com.draverel.driver.api2.ApiController
import com.draverel.driver.api2.RideCallback
import com.draverel.driver.callback.RatingDismissListener
import com.draverel.driver.utils.MessageHelper
import com.draverel.driver.utils.ProgressUtils
import com.draverel.driver.utils.SnackbarUtils
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView

class RatingDialog(activity: Activity?) : RideCallback {

    val activity: Activity? = activity
    private var dialog: AlertDialog? = null
    private var builder: AlertDialog.Builder? = null
    var ride: Ride? = null
    var callback: RatingDismissListener? = null
    var gravity = 0
    /**
     * Set through setRequestCode; the submit handler passes the literal 45 to dispatchRequest and
     * does not read this field.
     */
    private var requestCode = 45
    private var contentView: View? = null
    private var submitButton: Button? = null
    private var userNameView: TextView? = null
    private var ratingBar: RatingBar? = null
    private var feedbackInput: EditText? = null
    private var avatarView: CircleImageView? = null

    companion object {
        /**
         * Shared factory instance; its constructor is internal, so code outside the module gets
         * dialogs through this instance.
         */
        @JvmField val factory = RatingDialogFactory()

        @JvmStatic
        fun withViews(rating: RatingDialog): RatingDialog {
            // Inflates and binds the views on an existing instance; this must run before
            // createDialog, which uses contentView as the dialog's view.
            rating.inflateAndBindViews()
            return rating
        }
    }

    // ----------------------------------------
    // Factory
    // ----------------------------------------
    class RatingDialogFactory internal constructor() {
        /**
         * The ride is still null at this point, so the bindRide inside withViews does nothing
         * until setRide is called and createDialog binds again.
         */
        fun createRating(activity: Activity): RatingDialog {
            val rating = RatingDialog(activity)
            withViews(rating)
            return rating
        }
    }

    // ----------------------------------------
    // Inicialização e binding
    // ----------------------------------------
    private fun inflateAndBindViews(): RatingDialog {
        // A null activity makes this cast throw, which is why the factory takes a non-null
        // Activity.
        val inflater = activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        contentView = inflater.inflate(R.layout.dialog_rating, null)

        submitButton = contentView?.findViewById(R.id.btn_submit)
        userNameView = contentView?.findViewById(R.id.tv_user_name)
        contentView?.findViewById<TextView>(R.id.tv_user_info)
        feedbackInput = contentView?.findViewById(R.id.etFeedback)
        ratingBar = contentView?.findViewById(R.id.ratingBar)
        avatarView = contentView?.findViewById(R.id.iv_top)

        submitButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The float rating is truncated, so 0.5 stars becomes 0 and counts as no
                // selection: the dialog stays open and a snackbar asks for a star.
                if (ratingBar != null && ratingBar!!.rating.toInt() == 0) {
                    SnackbarUtils.showSnackbar(activity, submitButton, "Select at least one star", "close", false)
                } else {
                    // The dialog closes before the request is sent, so a failure toast appears
                    // after it is gone; dismissing also fires the callback set in createDialog.
                    dialog?.dismiss()
                    val act = activity
                    if (act != null && ratingBar != null) {
                        // The rating is truncated again when sent, so 3.5 stars goes to the server
                        // as 3.
                        val rate = ratingBar!!.rating
                        ProgressUtils.show(act)
                        val client = ApiController.getInstanceOrNull(act)
                        client?.dispatchRequest(
                            Rating.create(
                                ride?.id,
                                rate.toInt(),
                                feedbackInput?.text.toString()
                            ).toJsonObject(), null, 45, this@RatingDialog
                        )
                    }
                }
            }
        })

        bindRide()
        return this
    }

    /**
     * Does nothing while ride is null. If there is a picture URL, it loads it resized to 200x200
     * with the default avatar as placeholder; otherwise it loads the default avatar directly.
     */
    private fun bindRide() {
        ride?.let {
            userNameView?.text = it.riderName
            if (it.picUrl != null && avatarView != null) {
                Picasso.get()
                    .load(it.picUrl)
                    .placeholder(R.drawable.no_profile_image)
                    .resize(200, 200)
                    .into(avatarView)
            } else if (avatarView != null) {
                Picasso.get().load(R.drawable.no_profile_image).into(avatarView)
            }
        }
    }

    // ----------------------------------------
    // Callbacks RideCallback
    // ----------------------------------------
    override fun onRideEvent(response: ErrorResponse) {
        // Error path of the rating request: hides the progress and shows the server's message as a
        // toast.
        ProgressUtils.hide()
        MessageHelper.showToast(response.message)
    }

    /**
     * Success path only hides the progress, because the dialog was already dismissed on submit.
     */
    override fun onDriverUpdate(response: SuccessResponse) {
        ProgressUtils.hide()
    }

    // ----------------------------------------
    // API pública (estilo Builder Kotlin)
    // ----------------------------------------
    fun setCallback(callback: RatingDismissListener): RatingDialog {
        this.callback = callback
        return this
    }

    fun setRide(ride: Ride): RatingDialog {
        this.ride = ride
        return this
    }

    fun setGravity(gravity: Int): RatingDialog {
        this.gravity = gravity
        return this
    }

    fun setRequestCode(requestCode: Int): RatingDialog {
        this.requestCode = requestCode
        return this
    }

    /**
     * Returns null if activity is null, if the activity is finishing or if any step throws;
     * otherwise it shows the dialog and returns it.
     */
    fun createDialog(): AlertDialog? {
        return try {
            val act = activity ?: return null
            bindRide()

            builder = AlertDialog.Builder(act).apply {
                setView(contentView)
                setCancelable(true)
                // Any dismissal, whether a cancel or the submit handler's dismiss, reaches the
                // callback.
                setOnDismissListener {
                    callback?.onDismiss()
                }
            }

            dialog = builder?.create()

            // Configurações de animação, fundo e gravidade
            dialog?.window?.apply {
                attributes?.windowAnimations = R.style.CustomAnimations
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                // A gravity of 0 keeps the default placement and dimming; any other value, for
                // example Gravity.BOTTOM, moves the window and clears the dim so the activity
                // behind stays fully visible.
                if (gravity != 0) {
                    attributes?.gravity = gravity
                    // ANDing with the complement clears only the dim bit and leaves the other
                    // window flags unchanged.
                    attributes?.flags = attributes.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
                    setAttributes(attributes)
                }
            }

            if (!act.isFinishing) {
                dialog?.show()
                dialog
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }
}
