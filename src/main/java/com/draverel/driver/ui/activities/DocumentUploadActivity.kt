/*
 * This activity collects a document photo (front and, for "idcard", also back), a card number and
 * an expiry date, then uploads them through ApiController with a request code chosen by the
 * document type passed in the "param" extra. Image picking is handed to DocumentPicker: activity
 * and permission results are forwarded to it, and it reports the picked file back through
 * onFileReady. Replies arrive through RideCallback, with onDriverUpdate for success and
 * onRideEvent for errors, keyed by the same codes 6, 7, 18 and 19. For "idcard" the upload is two
 * requests: code 7 sends the front, and its reply supplies the document id used to send the back
 * with code 18.
 */
package com.draverel.driver.ui.activities

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.addbank.DocumentPicker
import com.draverel.driver.api.ActivityResult
import com.draverel.driver.api.Document
import com.draverel.driver.api.ErrorResponse
import com.draverel.driver.api.SuccessResponse
import com.draverel.driver.api.model.ApiResponse
import com.draverel.driver.verification.DocumentEnvelope
import com.draverel.driver.api2.ApiController
import com.draverel.driver.api2.RideCallback
import com.draverel.driver.callback.ImageCallback
import com.draverel.driver.utils.CommonUtils
import com.draverel.driver.utils.MessageHelper
import com.draverel.driver.utils.ProgressUtils
import com.draverel.driver.utils.SnackbarUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Calendar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * As View.OnClickListener it handles the taps wired in onCreate, as RideCallback it receives
 * upload replies, and as ImageCallback it receives picked files.
 */
class DocumentUploadActivity : BaseActivity(), View.OnClickListener, RideCallback, ImageCallback {
    /**
     * Null until a front image is picked; while null, tapping btnUpload does nothing at all.
     */
    private var frontImage: File? = null
    private var backImage: File? = null

    // 0 = front image is being picked, 1 = back image
    private var imageSide: Int = 0
    /**
     * Holds only the picker from the most recent tap, so results are always forwarded to the last
     * one started.
     */
    private var imagePicker: DocumentPicker? = null
    /**
     * Left empty when there are no extras; then no branch in onCreate or onClick matches, and
     * upload does nothing.
     */
    private var documentType = ""

    /**
     * Starts at the current date; each picked date is written back, so the dialog reopens at the
     * last choice.
     */
    val expiryCalendar = Calendar.getInstance()


    /**
     * Nullable, so every ApiController lookup runs inside let and is skipped when no context is
     * available.
     */
    private val appContext: Context?
        get() {
            return this.applicationContext
        }

    private fun setupExpiryDatePicker() {
        val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            expiryCalendar.set(Calendar.YEAR, year)
            expiryCalendar.set(Calendar.MONTH, monthOfYear)
            expiryCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            // DatePickerDialog months are zero-based, so monthOfYear 0 (January) is written as
            // padTwoDigits(1); the text shown is what gets uploaded as the expiry.
            val dateText = "${year}-${CommonUtils.padTwoDigits(monthOfYear + 1)}-${CommonUtils.padTwoDigits(dayOfMonth)}"

            findViewById<TextView>(R.id.etExpiryDate).apply {
                text = dateText
            }
        }

        val expiryDateView = findViewById<TextView>(R.id.etExpiryDate)

        // The dialog opens at the calendar's current fields, which are today's date or the last
        // picked date.
        setSafeOnClickListener(expiryDateView) {
            DatePickerDialog(this, dateSetListener,
                expiryCalendar.get(Calendar.YEAR),
                expiryCalendar.get(Calendar.MONTH),
                expiryCalendar.get(Calendar.DAY_OF_MONTH)).show()
        }
    }
    /**
     * Checks run in a fixed order and stop at the first failure, so only one problem is reported
     * per tap; the back image is checked only when needsBackImage is true.
     */
    private fun validateInputs(needsBackImage: Boolean): Boolean {
        if (frontImage == null) {
            SnackbarUtils.show(
                BravoApplication.getAppInstance()?.applicationContext,
                findViewById<AppCompatImageView>(R.id.ivFrontPic),
                getString(R.string.front_image_msg),
                "close",
                false
            )
            return false
        }

        if (needsBackImage) {
            if (backImage == null) {
                // This snackbar is anchored to ivFrontPic even though it reports a missing back
                // image.
                SnackbarUtils.show(
                    BravoApplication.getAppInstance()?.applicationContext,
                    findViewById<AppCompatImageView>(R.id.ivFrontPic),
                    getString(R.string.back_image_msg),
                    "close",
                    false
                )
                return false
            }
        }

        // Only emptiness is checked, so text made of spaces passes.
        if (findViewById<EditText>(R.id.etCardNumber).text.toString().isEmpty()) {
            findViewById<EditText>(R.id.etCardNumber).error = getString(R.string.add_card_number)
            return false
        }

        if (findViewById<TextView>(R.id.etExpiryDate).text.toString().isEmpty()) {
            findViewById<TextView>(R.id.etExpiryDate).error = getString(R.string.add_expiry_card)
            return false
        }
        return true
    }

    /**
     * Throws if file is null; the URI authority packageName + ".provider" must match a
     * FileProvider declared for this app, or getUriForFile throws.
     */
    override fun onFileReady(file: File?) {
        val bitmap = MediaStore.Images.Media.getBitmap(contentResolver,
            FileProvider.getUriForFile(this, packageName + ".provider", file!!))
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        // imageSide was set in onClick before the picker started, so 0 fills the front slot and
        // any other value fills the back slot.
        when (imageSide) {
            0 -> {
                findViewById<AppCompatImageView>(R.id.ivFrontPic).setImageBitmap(bitmap)
                frontImage = file
            }
            else -> {
                findViewById<AppCompatImageView>(R.id.ivBackPic).setImageBitmap(bitmap)
                backImage = file
            }
        }
    }

    /**
     * Progress is hidden for every error code, but only codes 6, 7, 18 and 19 show the message;
     * any other code fails silently.
     */
    override fun onRideEvent(event: ErrorResponse) {
        ProgressUtils.hide()
        val type: Int = event.code
        val message: String = event.message
        when (type) {
            6 -> {
                SnackbarUtils.show(this, findViewById<Button>(R.id.btnUpload), message, "close", false)
            }
            7, 18 -> {
                SnackbarUtils.show(this, findViewById<Button>(R.id.btnUpload), message, "close", false)
            }
            19 -> {
                SnackbarUtils.show(this, findViewById<Button>(R.id.btnUpload), message, "close", false)
            }
        }
    }

    /**
     * Launches only if some activity can handle the intent; otherwise a toast is shown, and if
     * packageManager is null nothing happens.
     */
    override fun startForResult(intent: Intent?, requestCode: Int) {
        val pm: PackageManager? = this.packageManager
        if (pm != null) {
            if (intent?.resolveActivity(pm) != null) {
                startActivityForResult(intent, requestCode)
            } else {
                MessageHelper.showMessageToast(getString(R.string.no_activity_found_txt))
            }
        }
    }

    /**
     * Activity results delivered over EventBus reach the picker only while this activity is
     * registered, which is from onResume until onStop or onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActivityResultEvent(result: ActivityResult) {
        if (imagePicker != null) {
            imagePicker!!.handleActivityResult(result.requestCode, result.resultCode, result.data)
        }
    }

    /**
     * Results that arrive directly are forwarded to the same picker as the EventBus path.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
            if (imagePicker != null) {
                imagePicker!!.handleActivityResult(requestCode, resultCode, data)
            }
        }

    override fun onClick(view: View?) {
        val viewId = view?.id
        when (viewId) {
            R.id.etExpiryDate -> {
            }
            R.id.tvUpdatePic -> {
                // Setting the side before start matters: onFileReady reads imageSide to decide
                // which slot the file fills.
                imageSide = 0
                val picker = DocumentPicker.create(this)
                picker.setCallback(this)
                picker.start()
                imagePicker = picker
            }
            R.id.tvUpdateBackPic -> {
                imageSide = 1
                val backPicker = DocumentPicker.create(this)
                backPicker.setCallback(this)
                backPicker.start()
                imagePicker = backPicker
            }
            R.id.btnUpload -> {
                // Without a front image the whole upload branch is skipped, so validateInputs
                // never shows its front-image message from here.
                frontImage?.let {
                    if (documentType == "idcard") {

                        // For "idcard", needsBackImage = true makes a back image mandatory, yet
                        // only the front is sent now; the back follows as code 18 once code 7
                        // succeeds.
                        if (validateInputs(needsBackImage = true)) {
                            // The progress indicator stays up until a final success code or any
                            // error callback hides it.
                            ProgressUtils.show(this@DocumentUploadActivity)
                            appContext?.let {
                                val apiController = ApiController.getInstanceOrNull(it)
                                apiController?.dispatchRequest(
                                    null,
                                    Document(
                                        null,
                                        frontImage!!,
                                        findViewById<EditText>(R.id.etCardNumber).text.toString(),
                                        findViewById<TextView>(R.id.etExpiryDate).text.toString()
                                    ), 7, this
                                )
                            }
                        }


                    } else if (documentType == "driving_license") {
                        // A driving licence needs only the front image and is sent in one request
                        // with code 6.
                        if (validateInputs(needsBackImage = false)) {
                            ProgressUtils.show(this@DocumentUploadActivity)
                            appContext?.let {
                                val apiController = ApiController.getInstanceOrNull(it)
                                apiController?.dispatchRequest(
                                    null,
                                    Document(
                                        null,
                                        frontImage!!,
                                        findViewById<EditText>(R.id.etCardNumber).text.toString(),
                                        findViewById<TextView>(R.id.etExpiryDate).text.toString()
                                    ), 6, this
                                )
                            }

                        }
                    } else if (documentType == "police_report") {
                        // A police report is sent like a driving licence but with code 19, and its
                        // success reply is handled separately.
                        if (validateInputs(needsBackImage = false)) {
                            ProgressUtils.show(this@DocumentUploadActivity)
                            appContext?.let {
                                val apiController = ApiController.getInstanceOrNull(it)
                                apiController?.dispatchRequest(
                                    null,
                                    Document(
                                        null,
                                        frontImage!!,
                                        findViewById<EditText>(R.id.etCardNumber).text.toString(),
                                        findViewById<TextView>(R.id.etExpiryDate).text.toString()
                                    ), 19, this
                                )
                            }

                        }
                    }
                }

            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_document_upload)
        BravoApplication.getAppInstance()?.setCurrentActivity(this@DocumentUploadActivity)

        val extras = intent.extras
        if (extras != null) {
            // If extras exist but lack "param", the template turns null into the text "null",
            // which matches no document type.
            documentType = "${extras.getString("param")}"
        }

        // Only "idcard" shows the back-image card; the other known types hide it, and an unknown
        // type leaves the layout's default.
        if (documentType == "idcard") {
            findViewById<CardView>(R.id.backcardLayout).visibility = View.VISIBLE
        } else if (documentType == "driving_license") {
            findViewById<CardView>(R.id.backcardLayout).visibility = View.GONE
        } else if (documentType == "police_report") {
            findViewById<CardView>(R.id.backcardLayout).visibility = View.GONE
        }

        findViewById<TextView>(R.id.etExpiryDate).setOnClickListener(this)
        findViewById<TextView>(R.id.tvUpdatePic).setOnClickListener(this)
        findViewById<Button>(R.id.btnUpload).setOnClickListener(this)
        findViewById<TextView>(R.id.tvUpdateBackPic).setOnClickListener(this)
        // Called after the click wiring above, so the expiry view also gets the date-picker
        // handler.
        setupExpiryDatePicker()

    }

    /**
     * The isRegistered check lets both onStop and onDestroy unregister without conflict.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this@DocumentUploadActivity)) {
            EventBus.getDefault().unregister(this@DocumentUploadActivity)
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Permission results go straight to the current picker and are ignored when none has been
     * started.
     */
    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (imagePicker != null) {
            imagePicker!!.handlePermissionResult(requestCode, permissions, grantResults)
        }
    }

    override fun onResume() {
        super.onResume()
        // Registration is checked first because onResume can run again after onStop has already
        // unregistered.
        if (!EventBus.getDefault().isRegistered(this@DocumentUploadActivity)) {
            EventBus.getDefault().register(this@DocumentUploadActivity)
        }
    }

    override fun onStop() {
        super.onStop()
        if (EventBus.getDefault().isRegistered(this@DocumentUploadActivity)) {
            EventBus.getDefault().unregister(this@DocumentUploadActivity)
        }
    }

    override fun onDriverUpdate(event: SuccessResponse) {
        val type: Int = event.code
        val message: String? = event.message
        // The cast throws if body is not an ApiResponse; the decoded data is used only for code 7.
        val apiResponse = event.body as ApiResponse<*>
        // The decoded data is only used when the code is 7.
        val data = CommonUtils.deserialize<DocumentEnvelope>(apiResponse, DocumentEnvelope::class.java)

        when (type) {
            6 -> {
                ProgressUtils.hide()
                SnackbarUtils.show(
                    this,
                    findViewById<Button>(R.id.btnUpload),
                    resources.getString(R.string.document_upload_success),
                    "close",
                    true
                )
            }

            7 -> {
                // Front side accepted: upload the back image for the returned document id
                appContext?.let {
                    val apiController = ApiController.getInstanceOrNull(it)
                    // The id comes from the code 7 reply and throws if it is missing; backImage!!
                    // relies on validateInputs(needsBackImage = true) having required a back
                    // image. Progress stays visible across both requests.
                    apiController?.dispatchRequest(
                        null,
                        Document(data?.document?.id!!, backImage!!, null, null),
                        18, this
                    )
                }

            }

            // Code 18 ends the two-step "idcard" upload, so only here is progress hidden and
            // success reported for that type.
            18 -> {
                ProgressUtils.hide()
                SnackbarUtils.show(
                    this,
                    findViewById<Button>(R.id.btnUpload),
                    resources.getString(R.string.document_upload_success),
                    "close",
                    true
                )
            }

            19 -> {
                ProgressUtils.hide()
                SnackbarUtils.show(
                    this,
                    findViewById<Button>(R.id.btnUpload),
                    resources.getString(R.string.document_upload_success),
                    "close",
                    true
                )
            }

        }
    }

    /**
     * Shows "error" when no message is given; the progress indicator is not hidden on this path.
     */
    override fun onError(message: String?) {
        MessageHelper.showToast(message ?: "error")
    }
}
