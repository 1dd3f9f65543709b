/*
 * Collects a card's front and back images, a card number and an expiry date, checks them for the
 * chosen document type, and uploads them through ApiController. Clicking upload takes the files
 * from the host activity's uploadData, validates them, and sends the front with the text fields
 * under request code 7 (idcard), 6 (driving_license) or 19 (police_report). onDriverUpdate then
 * chains the back image: 7 leads to 18 and 6 leads to 75, using the document id returned by the
 * first call. Codes 18, 75 and 19 end the flow by finishing the activity. The fragment is on the
 * EventBus from onResume until onStop, and activity results reach the presenter either directly or
 * as ActivityResult events.
 */
package com.draverel.driver.ui.fragments

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.StrictMode
import android.provider.MediaStore
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.addbank.DocumentPicker
import com.draverel.driver.api.ActivityResult
import com.draverel.driver.api.Document
import com.draverel.driver.api.ErrorResponse
import com.draverel.driver.api.IdentityDocument
import com.draverel.driver.api.SuccessResponse
import com.draverel.driver.api.model.ApiResponse as WebResponse
import com.draverel.driver.api2.ApiController
import com.draverel.driver.api2.RideCallback
import com.draverel.driver.callback.ImageCallback
import com.draverel.driver.ui.activities.DocumentUploadWidgetActivity
import com.draverel.driver.utils.CommonUtils
import com.draverel.driver.utils.MessageHelper
import com.draverel.driver.utils.NavigationUtils
import com.draverel.driver.utils.ProgressUtils
import com.draverel.driver.utils.SnackbarUtils
import com.draverel.driver.verification.DocumentEnvelope
import kotlinx.android.synthetic.main.fragment_document_upload_third.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Calendar

class DocumentUploadFragment : BaseFragment(), RideCallback, ImageCallback {

    companion object {
        /**
         * The document type is stored under "param1" and read back in onCreate. The title is null
         * if the application context is unavailable.
         */
        fun newInstance(documentType: String) = DocumentUploadFragment().apply {
            title = BravoApplication.getAppContext()?.getString(R.string.document_upload_title)
            arguments = Bundle().apply {
                putString("param1", documentType)
            }
        }
    }
    private var documentTypeArg: String? = null
    private var frontFile: File? = null
    private var backFile: File? = null
    /**
     * 0 makes onFileReady treat the incoming file as the front image; any other value makes it the
     * back.
     */
    private var side: Int = 0
    private var presenter: DocumentPicker? = null
    /**
     * Stays "" when no argument is given, so none of the type branches match: no hint is set and
     * the upload click sends nothing.
     */
    private var documentType: String = ""
    /**
     * Shared by the date listener and the dialog, so reopening the picker starts on the last
     * chosen date instead of today.
     */
    val expiryCalendar: Calendar = Calendar.getInstance()

    /**
     * Returns null once the fragment is detached, so callers can skip network requests instead of
     * passing a null context.
     */
    private fun getSafeContext(): Context? {
        return context ?: return null
    }

    private fun setupExpiryPicker() {
        // DatePicker months are zero-based, so month + 1 is displayed. For example, month 0 and
        // day 5 produce "-01-05" in the text.
        val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, day ->
            expiryCalendar.set(Calendar.YEAR, year)
            expiryCalendar.set(Calendar.MONTH, month)
            expiryCalendar.set(Calendar.DAY_OF_MONTH, day)
            
            // Show the picked date as YYYY-MM-DD
            val formattedDate = "$year-${CommonUtils.padTwoDigits(month + 1)}-${CommonUtils.padTwoDigits(day)}"
            etExpiryDate.text = formattedDate
        }

        etExpiryDate.setSafeOnClickListener {
            DatePickerDialog(
                activity!!,
                dateSetListener,
                expiryCalendar.get(Calendar.YEAR),
                expiryCalendar.get(Calendar.MONTH),
                expiryCalendar.get(Calendar.DAY_OF_MONTH)
            ).apply {
                // Set minimum date to today
                val today = Calendar.getInstance()
                // Subtracting one second keeps today selectable while blocking every earlier day.
                datePicker.minDate = today.timeInMillis - 1000
            }.show()
        }
    }

    /**
     * Checks run in order and stop at the first failure. Missing images show a snackbar anchored
     * on ivFront, while text problems set an error on the field itself.
     */
    fun validateInputs(isBackRequired: Boolean): Boolean {
        if (frontFile == null) {
            SnackbarUtils.show(
                BravoApplication.getAppContext()?.applicationContext,
                ivFront,
                "Please Add Front Image Of Your Card",
                "close",
                false
            )
            return false
        }

        if (isBackRequired && backFile == null) {
            SnackbarUtils.show(
                BravoApplication.getAppContext()?.applicationContext,
                ivFront,
                "Please Add Back Image Of Your Card",
                "close",
                false
            )
            return false
        }

        if (etCardNumber.text.toString().isEmpty()) {
            etCardNumber.error = "Please Add Card Number"
            return false
        }

        // The length counts the dashes inserted by DashFormatWatcher. The hint "32345-1242423-7"
        // has 13 digits and 2 dashes, which makes 15.
        if (documentType == "idcard" && etCardNumber.text.toString().length != 15) {
            etCardNumber.error = "Please Add Valid Card Number"
            return false
        }

        if (etExpiryDate.text.toString().isEmpty()) {
            etExpiryDate.error = "Please Add Expiry Date"
            return false
        }

        return true
    }

    override fun onFileReady(file: File?) {
        // The file is resolved through the FileProvider authority packageName + ".provider", so
        // the file must sit in a path that provider exposes. A null file throws here.
        val bitmap = MediaStore.Images.Media.getBitmap(
            activity?.contentResolver, FileProvider.getUriForFile(
                activity!!,
                activity?.packageName + ".provider",
                file!!))
        val bytes = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        // The decoded bitmap is only displayed; the stored File is what later gets uploaded.
        if (side == 0) {
            ivFront.setImageBitmap(bitmap)
            frontFile = file
        } else {
            ivBack.setImageBitmap(bitmap)
            backFile = file
        }
    }

    /**
     * Every error first hides the progress shown at upload. Codes 6, 7, 18 and 19 match the upload
     * request codes and show the server message on btnUpload. Other codes only hide progress, and
     * nothing is shown if the activity is gone.
     */
    override fun onRideEvent(event: ErrorResponse) {
        ProgressUtils.hide()
        val code: Int = event.code
        val message: String? = event.message
        val activity: Activity? = activity
        
        if(activity != null) {
            when (code) {
                6 -> SnackbarUtils.show(
                    activity,
                    btnUpload,
                    message,
                    "close",
                    false
                )
                7,
                18 -> SnackbarUtils.show(
                    activity,
                    btnUpload,
                    message,
                    "close",
                    false
                )
                19 -> SnackbarUtils.show(
                    activity,
                    btnUpload,
                    message,
                    "close",
                    false
                )
            }
        }
    }

    override fun startForResult(intent: Intent?, requestCode: Int) {
        // The intent is launched only when some activity can handle it; otherwise a toast appears
        // and nothing starts.
        if (intent?.resolveActivity(BravoApplication.getAppContext()?.packageManager!!) != null) {
            startActivityForResult(intent, requestCode)
        } else {
            MessageHelper.showMessageToast("No activity found to perform the action.")
        }
    }

    /**
     * Called on the main thread only while registered, between onResume and onStop. It forwards to
     * the presenter exactly like onActivityResult.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActivityResultEvent(result: ActivityResult) {
        presenter?.handleActivityResult(result.requestCode, result.resultCode, result.data)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter?.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, documentType keeps its "" default.
        arguments?.let {
            documentTypeArg = it.getString("param1")
            documentType = documentTypeArg ?: documentType
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_document_upload_third, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The isRegistered check avoids unregistering twice, since onStop may already have done
        // it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        presenter?.handlePermissionResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // The guard prevents a double registration, which EventBus rejects, when onResume runs
        // again without an intervening onStop.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        super.onStop()
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Relaxes the thread policy for the whole thread, so main-thread work such as the
        // getBitmap read in onFileReady is not flagged.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)

        // Card number accepts digits, dots and dashes; hint depends on the document type
        etCardNumber?.apply {
            inputType = InputType.TYPE_TEXT_FLAG_CAP_WORDS
            // Input is limited to digits, dots and dashes whatever the document type.
            keyListener = DigitsKeyListener.getInstance("0123456789.-")
            
            if (documentType == "idcard") {
                // For idcard, the watcher's formatting feeds the 15-character length rule in
                // validateInputs.
                addTextChangedListener(DashFormatWatcher())
                hint = "32345-1242423-7"
            } else if (documentType == "driving_license") {
                hint = "12345676"
            } else if (documentType == "police_report") {
                hint = "12345666"
            }
        }

        // The host must be a DocumentUploadWidgetActivity with non-null uploadData, or the cast
        // and !! throw.
        btnUpload.setSafeOnClickListener {
            val documentUploadActivity = activity as DocumentUploadWidgetActivity
            val identityDocument : IdentityDocument? = documentUploadActivity.uploadData!!
            identityDocument?.let {
                // These overwrite any files set by onFileReady, so the activity's uploadData
                // decides what is sent.
                frontFile = it.getFront()
                backFile = it.getBack()
                if (documentType == "idcard") {
                    // Only idcard requires a back image at validation time.
                    if (validateInputs(true)) {
                        ProgressUtils.show(activity)
                        // Progress is already showing when this returns on a detached fragment,
                        // and nothing hides it.
                        val ctx = getSafeContext() ?: return@setSafeOnClickListener
                        ApiController.getInstanceWithDialog(ctx)?.dispatchRequest(
                            null, Document(
                                null, frontFile!!,
                                etCardNumber?.text?.toString(),
                                etExpiryDate?.text?.toString()
                            ), 7, this
                        )
                    }
                } else if (documentType == "driving_license") {
                    if (validateInputs(false)) {
                        ProgressUtils.show(activity)
                        val ctx = getSafeContext() ?: return@setSafeOnClickListener
                        ApiController.getInstanceWithDialog(ctx)?.dispatchRequest(
                            null, Document(
                                null, frontFile!!,
                                etCardNumber?.text?.toString(),
                                etExpiryDate?.text?.toString()
                            ), 6, this
                        )
                    }
                } else if (documentType == "police_report") {
                    if (validateInputs(false)) {
                        ProgressUtils.show(activity)
                        val ctx = getSafeContext() ?: return@setSafeOnClickListener
                        ApiController.getInstanceWithDialog(ctx)?.dispatchRequest(
                            null, Document(
                                null, frontFile!!,
                                etCardNumber?.text?.toString(),
                                etExpiryDate?.text?.toString()
                            ), 19, this
                        )
                    }
                }
            }
        }

        // Setup expiry date picker
        setupExpiryPicker()
        // The keyboard is hidden before navigating back so it does not linger over the previous
        // screen.
        view.findViewById<android.widget.ImageButton>(R.id.leftBtn)?.setSafeOnClickListener {
            NavigationUtils.hideKeyboard(BravoApplication.getAppContext()?.applicationContext!!, view)
            activity?.onBackPressed()
        }
    }

    override fun onDriverUpdate(event: SuccessResponse) {
        val code = event.code
        val msg  = event.message
        // The body must be a WebResponse, or this cast throws. The envelope supplies the id that
        // links the back image to the front upload.
        val res  = event.body as WebResponse<*>
        val documentEnvelope = CommonUtils.deserialize(res, DocumentEnvelope::class.java)
        // 6 is the driving_license front response. Progress stays visible while the back file is
        // sent under 75, and a missing id or backFile throws.
        if (code == 6) {
            val ctx = getSafeContext()
            if (ctx != null) {
                ApiController.getInstanceWithDialog(ctx)?.dispatchRequest(
                    null, Document(
                        documentEnvelope?.getDocument()?.id!!,
                        backFile!!, null, null
                    ), 75, this
                )
            }
        } else if (code == 75) {
            ProgressUtils.hide()
            activity?.finish()
        } else if (code == 7) {
            val ctx = getSafeContext()
            if (ctx != null) {
                ApiController.getInstanceWithDialog(ctx)?.dispatchRequest(
                    null, Document(
                        documentEnvelope?.getDocument()?.id!!,
                        backFile!!, null, null
                    ), 18, this
                )
            }
        } else if (code == 18) {
            ProgressUtils.hide()
            activity?.finish()
        } else if (code == 19) {
            ProgressUtils.hide()
            activity?.finish()
        }
    }

    override fun onError(message: String?) {
        // A null message falls back to the literal "error" so the toast always shows text.
        MessageHelper.showToast(if (message == null) "error" else message)
    }
}
