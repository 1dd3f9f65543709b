/*
 * Shows a picker for the front image of a driver document, previews the chosen file and stores it
 * on the host activity's upload data, and reacts to upload API results by request code. Tapping
 * the add-front control sets imageTarget to 0, creates a DocumentPicker with this fragment as
 * callback, starts it and keeps it as presenter. Activity and permission results, arriving either
 * through onActivityResult or as EventBus events, are forwarded to that presenter, whose file
 * result comes back through onFileReady. An API success with code 7 chains a second request, type
 * 18, that sends backImage with the document id from the response. EventBus delivery is limited to
 * the span from onResume to onStop.
 */
package com.draverel.driver.ui.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.FileProvider
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.ResourceIds
import com.draverel.driver.addbank.DocumentPicker
import com.draverel.driver.api.ActivityResult
import com.draverel.driver.api.ErrorResponse
import com.draverel.driver.api.SuccessResponse
import com.draverel.driver.api.TypedPayload
import com.draverel.driver.api.Document
import com.draverel.driver.api.model.ApiResponse
import com.draverel.driver.verification.DocumentEnvelope
import com.draverel.driver.api2.ApiController
import com.draverel.driver.api2.RideCallback
import com.draverel.driver.callback.ImageCallback
import com.draverel.driver.ui.activities.DocumentUploadWidgetActivity
import com.draverel.driver.utils.CommonUtils
import com.draverel.driver.utils.MessageHelper
import com.draverel.driver.utils.NavigationUtils
import com.draverel.driver.utils.ProgressUtils
import com.draverel.driver.utils.SnackbarUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Calendar

/**
 * The host must be a DocumentUploadWidgetActivity, because onViewCreated and attachFrontImage cast
 * activity to it without a type check and would throw otherwise.
 */
class DocumentUploadFirstFragment : BaseFragment(),RideCallback,ImageCallback {

    private var param1: String? = null
    /**
     * Filled either from a picker result or from the host's uploadData in onViewCreated;
     * validateFrontImage only checks this field for null.
     */
    private var frontImage : File?=null
    /**
     * Set only when imageTarget is non-zero, and read with !! when a code 7 success chains request
     * 18, so that chain throws if no back image was picked.
     */
    private var backImage  : File?=null
    private var selectedaDate : Calendar = Calendar.getInstance()
    /**
     * 0 sends the next picked file to the front slot, and any other value sends it to the back
     * slot.
     */
    private var imageTarget : Int=0
    /**
     * Stays null until the add-front control is first tapped, so activity and permission results
     * that arrive earlier are dropped by the ?. calls.
     */
    private var presenter : DocumentPicker?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)  }    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_document_upload_first, container, false) }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()

        // onStop normally unregisters first, so the isRegistered check makes this a no-op in that
        // case.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
    override fun onPause() {
        super.onPause()
    }
    override fun onResume() {
        super.onResume()
        // EventBus throws if a subscriber registers twice, hence the check. Pairing with onStop
        // limits event delivery to the visible span.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
            }

    }
    override fun onStop() {
        super.onStop()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val btn = view.findViewById<ImageButton>(R.id.leftBtn)
        if (btn != null)
            setSafeOnClickListener(btn){
                // The !! throws if the application context is null.
                v->NavigationUtils.hideKeyboard(BravoApplication.getAppContext()?.applicationContext!!,view)
                activity?.onBackPressed()
            }
        val btnImageFront = view.findViewById<TextView>(ResourceIds.tvAddFrontImage)
        if (btnImageFront != null)
            setSafeOnClickListener(btnImageFront){
                // The target is set before the picker starts so that onFileReady routes the result
                // into the front slot.
                setImageTarget(0)
                val picker = DocumentPicker.create(
                    requireActivity()
                )
                picker.setCallback(this)
                picker.start()
                // Keeping the picker lets later forwarded activity and permission results reach
                // the same instance that started the request.
                setPresenter(picker)
            }
        val host=activity as DocumentUploadWidgetActivity
        val document= host?.uploadData
        // Restores a front image attached earlier, so returning to this screen shows the preview
        // and validation passes without picking again.
        if(document!=null) {
            if (document!!.front != null) {
                val bitmap = MediaStore.Images.Media.getBitmap(activity?.contentResolver, FileProvider.getUriForFile(requireActivity(), activity?.packageName + ".provider", document!!.front!!))
                val byteArrayOutputStream = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
                requireView().findViewById<AppCompatImageView>(ResourceIds.ivFrontImage).setImageBitmap(bitmap)
                frontImage = document.front
            }
        }

    }

    /**
     * Copies frontImage to the host's uploadData only after validation; otherwise
     * validateFrontImage shows the snackbar and nothing is stored.
     */
    fun attachFrontImage()
    {
                if (validateFrontImage()) {
                    val host = activity as DocumentUploadWidgetActivity
                    val document = host?.uploadData
                    document?.front = frontImage
                    MessageHelper.showMessageToast("Front Image is attached")
                }
    }

    fun setPresenter(picker: DocumentPicker) {
        presenter=picker
    }

    fun setImageTarget(i: Int) {
        imageTarget=i
    }

    fun validateFrontImage(): Boolean {
        if (frontImage == null) {
            SnackbarUtils.show(BravoApplication.getAppContext()?.applicationContext, view?.findViewById(ResourceIds.ivFrontImage), "Please Add Front Image Of Your Card", "close", false)
            return false
        }
        return true
    }

    /**
     * The file is read through a content uri from the FileProvider with authority packageName +
     * ".provider"; a null file throws at file!!.
     */
    override fun onFileReady(file: File?) {
        val bitmap = MediaStore.Images.Media.getBitmap(activity?.contentResolver, FileProvider.getUriForFile(requireActivity(), activity?.packageName + ".provider", file!!))
        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
        if(imageTarget==0) {
            requireView().findViewById<AppCompatImageView>(ResourceIds.ivFrontImage).setImageBitmap(bitmap)
            frontImage=file
            // Front picks are pushed to the host at once, but back picks stay only in this
            // fragment.
            attachFrontImage()
        }else {
            requireView().findViewById<AppCompatImageView>(ResourceIds.ivBackImage).setImageBitmap(bitmap)
            backImage=file
        }
    }
    /**
     * Codes 6, 7, 18 and 19 all show the server message anchored at the upload button. Any other
     * code only hides the progress dialog.
     */
    override fun onRideEvent(event: ErrorResponse) {
        //Stop progress dialog whether success or failure
        ProgressUtils.hide()
        val code = event.code
        val message = event.message

        when (code) {
            6 ->
                SnackbarUtils.show(
                    activity,
                    view?.findViewById(ResourceIds.btnUpload),
                    message,
                    "close",
                    false
                )
            7 -> SnackbarUtils.show(
                activity,
                view?.findViewById(ResourceIds.btnUpload),
                message,
                "close",
                false
            )
            18 ->
                SnackbarUtils.show(
                    activity,
                    view?.findViewById(ResourceIds.btnUpload),
                    message,
                    "close",
                    false
                )
            19 ->
                SnackbarUtils.show(
                    activity,
                    view?.findViewById(ResourceIds.btnUpload),
                    message,
                    "close",
                    false
                )
        }
    }
    @SuppressLint("QueryPermissionsNeeded")
    override fun startForResult(intent: Intent?, code: Int) {
        // Only starts the intent when some activity can handle it. The !! throws if the
        // application context is null.
        if (intent?.resolveActivity(BravoApplication.getAppContext()?.packageManager!!) != null) {
            startActivityForResult(intent, code)
        } else {
            MessageHelper.showMessageToast("No activity found to perform the action.")
        }
    }
    /**
     * Receives the same results as onActivityResult when they are delivered as ActivityResult
     * events, and only while registered between onResume and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActivityResultEvent(result: ActivityResult)
    {
        presenter?.handleActivityResult(result.requestCode,result.resultCode,result.data)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter?.handleActivityResult(requestCode,resultCode,data)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRequestPermissionsResult(rp: TypedPayload) {
        // rp.count!! throws if the payload carries no count.
        run{presenter?.handlePermissionResult(
                rp.count!!,
                rp.labels,
                rp.indexes
            )}
    }

    /**
     * The body is cast and deserialized as DocumentEnvelope before the code is checked, so every
     * code needs an ApiResponse body.
     */
    override fun onDriverUpdate(event: SuccessResponse) {
        val code = event.code
        val message = event.message
        val body = event.body as ApiResponse<*>
        val model= CommonUtils.deserialize(body,DocumentEnvelope::class.java)
        when (code) {
            6 -> {
                //Stop progress dialog
                ProgressUtils.hide()
                SnackbarUtils.show(
                    activity,
                    view?.findViewById(ResourceIds.btnUpload),
                    resources.getString(R.string.document_upload_success),
                    "close",
                    true
                )
            }
            // The progress dialog is not hidden here; it is left for the code 18 branch. The
            // method returns silently if the fragment has no context or no controller is
            // available.
            7 -> {
                val context = safeContext() ?: return
                val apiController = ApiController.getInstanceWithDialog(context) ?: return

                val requestType = 18

                // For example, a response whose document id is 42 leads to Document(42, backImage,
                // null, null) sent as request 18. The !! throws if the response has no document or
                // id.
                val docId = model?.document?.id!!
                // This local model shadows the deserialized envelope from here to the end of the
                // branch.
                val model = Document(docId, backImage!!, null, null)
                apiController.dispatchRequest(
                    null,
                    model,
                    requestType,
                    this
                )

            }
            18 -> {
                ProgressUtils.hide()
                SnackbarUtils.show(
                    activity,
                    view?.findViewById(ResourceIds.btnUpload),
                    resources.getString(R.string.document_upload_success),
                    "close",
                    true
                )
            }
            19 -> {
                ProgressUtils.hide()
                SnackbarUtils.show(
                    activity,
                    view?.findViewById(ResourceIds.btnUpload),
                    resources.getString(R.string.document_upload_success),
                    "close",
                    true
                )
            }

        }
    }

    override fun onError(message: String?) {
        // A null message is shown as "error".
        val msg = message ?: "error"
        MessageHelper.showToast(msg)
    }

    /**
     * Returns null once the fragment is detached, which lets the code 7 branch stop early.
     */
    private fun safeContext(): Context? {
        return context

    }
    companion object {

        private const val ARG_PARAM1 = "param1"

    }
}
