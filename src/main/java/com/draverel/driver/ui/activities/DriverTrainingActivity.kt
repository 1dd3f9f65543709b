/*
 * Runs a training screen where a button opens YoutubePlayerActivity for a result and, when that
 * activity reports the video ended, reports completion to the server through ApiController.
 * finishTraining shows a progress indicator and dispatches the request. Its success callback swaps
 * the start button for a congratulations animation and completion text. Its error callback
 * restores the initial text and button and shows the error in a snackbar. Views are found through
 * findCachedViewById, which keeps lookups in a lazily created map.
 */
package com.draverel.driver.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.airbnb.lottie.LottieAnimationView
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.ResourceIds
import com.draverel.driver.api.ErrorResponse
import com.draverel.driver.api.SuccessResponse
import com.draverel.driver.api2.ApiController
import com.draverel.driver.api2.RideCallback
import com.draverel.driver.utils.ProgressUtils
import com.draverel.driver.utils.SnackbarUtils
import java.util.HashMap

class DriverTrainingActivity : BaseActivity() {

    /**
     * Lottie view found in onCreate and again in the success callback before it is shown and
     * played.
     */
    private var animationView: LottieAnimationView? = null
    private var startVideoButton: Button? = null
    /**
     * Created on first use by findCachedViewById and maps view ids to the views found for them.
     */
    private var viewCache: HashMap<Int, View?>? = null
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 10221 is the request code the start button passes to startActivityForResult, so only
        // results from the player are handled here.
        if (requestCode == 10221 && resultCode == Activity.RESULT_OK) {
            // With no intent or extras the fallback is an empty string, which never equals 1. A
            // missing "ended" key reads as 0. Both cases leave the training unfinished.
            val status: Any = data?.getExtras()?.getInt("ended") ?: ""
            if (status == 1) {
                finishTraining()
                startVideoButton?.setVisibility(View.GONE)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_driver_training)

        (findCachedViewById(ResourceIds.toolbar) as Toolbar?)?.apply {
            title = this@DriverTrainingActivity.resources.getString(R.string.driver_training_title)

        }
        (findCachedViewById(ResourceIds.descriptionText) as TextView?)?.apply {
            text = getString(R.string.driver_training_text)
        }

        // The back button is searched for inside the toolbar rather than in the whole layout.
        findCachedViewById(ResourceIds.toolbar)?.let { toolbar ->
            (toolbar as Toolbar).findViewById<ImageButton>(ResourceIds.backButton)?.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        onBackPressed()
                    }
                })
        }

        animationView = findViewById(R.id.congrats)
        startVideoButton = findViewById(R.id.btnStartVideo)
        startVideoButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivityForResult(Intent(this@DriverTrainingActivity,YoutubePlayerActivity::class.java),10221)
            }
        })

    }

    /**
     * Touches views directly and its callbacks update them, so it runs on the UI thread. The
     * progress indicator stays up until one of the two callbacks hides it.
     */
    fun finishTraining() {
        val application = BravoApplication.getInstance()
        // Registers this activity as the application's current activity before the request is
        // dispatched.
        application?.currentActivity = this@DriverTrainingActivity
        ProgressUtils.show(this@DriverTrainingActivity)
        Thread.sleep(500)

        ApiController.getInstanceOrNull(this)
            ?.dispatchRequest(null, null, 64, object : RideCallback {

                // On success this hides progress, reveals and plays the animation, hides the start
                // button and shows the completion text. Any exception from these view updates is
                // printed and swallowed, so the callback does not throw.
                override fun onDriverUpdate(success: SuccessResponse) {
                    try {
                        ProgressUtils.hide()
                        animationView = findViewById(R.id.congrats)
                        animationView?.setVisibility(View.VISIBLE)
                        startVideoButton?.setVisibility(View.GONE)
                        animationView?.playAnimation()
                        (findCachedViewById(ResourceIds.descriptionText) as TextView?)?.apply {
                            text = BravoApplication.getInstance()
                                ?.getString(R.string.driver_training_complete)
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }

                // On failure the screen returns to its pre-training state so the user can start
                // the video again. The server message is then shown with a "close" action anchored
                // on the start button.
                override fun onRideEvent(error: ErrorResponse) {
                    (findCachedViewById(ResourceIds.descriptionText) as TextView?)?.apply {
                        text = getString(R.string.driver_training_text)
                    }
                    animationView?.setVisibility(View.GONE)
                    startVideoButton?.setVisibility(View.VISIBLE)
                    ProgressUtils.hide()
                    SnackbarUtils.showSnackbar(
                        this@DriverTrainingActivity,
                        startVideoButton,
                        error.message,
                        "close",
                        false
                    )
                }

            })
    }

/**
 * A hit returns the stored view. A miss or a stored null calls findViewById again and stores the
 * result, so ids absent from the layout are looked up on every call.
 */
fun findCachedViewById(id: Int): View? {
    if (viewCache == null) {
        viewCache = HashMap()
    }
    var view = viewCache!![id]
    if (view == null) {
        view = findViewById(id)
        viewCache!![id] = view
    }
    return view
}
}
