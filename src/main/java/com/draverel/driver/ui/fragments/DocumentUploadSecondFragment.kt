/*
 * Lets a driver pick the back image of an identity document, shows it, and stores it in the host's
 * uploadData. It also reacts to upload results. Tapping the update text creates a DocumentPicker
 * that reports back to this fragment. The picker is kept in uploader, so activity results and
 * permission results reach it, either directly or through an ActivityResult event on the EventBus.
 * The fragment is registered on the EventBus from onResume until onStop or onDestroy. Server
 * responses arrive in onDriverUpdate and onRideEvent, and code 7 triggers a follow-up request that
 * sends the back image.
 */
package com.draverel.driver.ui.fragments

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.FileProvider
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.ResourceIds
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
 * Second step of the identity-document upload. Keeps the chosen back image and copies it into the
 * host's uploadData. The host must be DocumentUploadWidgetActivity, since the code casts to
 * it directly.
 */
class DocumentUploadSecondFragment : BaseFragment(), RideCallback, ImageCallback {
    private var param: String? = null
    private var uploader: DocumentPicker? = null
    /**
     * Chooses the branch in onFileReady. With 0, only ivBackImage is filled and the file is not
     * kept. Any other value fills ivBackPreview and stores the file. The tap handler sets 1.
     */
    private var side = 0
    /**
     * Stays null until a file arrives for a non-zero side, or until onViewCreated restores
     * uploadData.back. The code 7 follow-up request reads it with !!.
     */
    private var backImage: File? = null

    init {
        Calendar.getInstance()
    }

    private fun getSafeContext(): Context? {
        return context
    }

    /**
     * Does nothing beyond the snackbar from hasBackImage when backImage is null.
     */
    fun attachBackImage() {
        if (hasBackImage()) {
            val host = activity as DocumentUploadWidgetActivity
            // If the host has no uploadData, the image is not stored, but the toast still
            // shows.
            val document = host.uploadData
            document?.back = backImage
            var message = "Back Image is attached"
            MessageHelper.showMessageToast(message)
        }
    }

    fun setUploader(picker: DocumentPicker?) {
        uploader = picker
    }

    fun setSide(side: Int) {
        this.side = side
    }

    /**
     * Returns false and shows a snackbar anchored on ivBackImage when nothing is held, so callers
     * need not report the missing image themselves.
     */
    fun hasBackImage(): Boolean {
        if (backImage == null) {
            SnackbarUtils.show(
                BravoApplication.getAppContext()?.applicationContext,
                view?.findViewById<AppCompatImageView>(ResourceIds.ivBackImage),
                "Please Add Back Image Of Your Card",
                "close",
                false
            )
            return false
        } else {
            return true
        }
    }

    /**
     * Receives the picked file from the picker. It turns the file into a content URI through
     * FileProvider, using the authority package name + ".provider", and decodes that URI into a
     * bitmap. It needs a non-null file, an attached activity and an existing view, because each is
     * dereferenced with !!.
     */
    override fun onFileReady(file: File?) {
        val bitmap = MediaStore.Images.Media.getBitmap(
            activity?.getContentResolver(),
            FileProvider.getUriForFile(activity!!, "${activity?.getPackageName() + ".provider"}", file!!)
        )
        val bytes = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        if (side == 0) {
            view!!.findViewById<AppCompatImageView>(ResourceIds.ivBackImage)
                .setImageBitmap(bitmap)

        } else {
            view!!.findViewById<AppCompatImageView>(ResourceIds.ivBackPreview)
                .setImageBitmap(bitmap)

            // Only this branch records the file, so the hasBackImage check inside attachBackImage
            // passes right after.
            backImage = file
            attachBackImage()

        }

    }

    /**
     * Hides the progress indicator for every error. The server message is shown only for codes 6,
     * 7, 18 and 19, and other codes give no feedback.
     */
    override fun onRideEvent(event: ErrorResponse) {
        ProgressUtils.hide()
        val code = event.code
        val message = event.message
        when (code) {
            6, 7, 18, 19 -> SnackbarUtils.show(
                activity,
                view?.findViewById<Button>(ResourceIds.btnUpload),
                message,
                "close",
                false
            )
        }
    }

    /**
     * Starts the intent only when some activity can handle it. The result then returns through
     * onActivityResult. The package manager is assumed non-null.
     */
    override fun startForResult(intent: Intent?, requestCode: Int) {
        val pm = BravoApplication.getAppContext()?.getPackageManager()
        if (intent?.resolveActivity(pm!!) != null) {
            startActivityForResult(intent, requestCode)
        } else {
            MessageHelper.showMessageToast("No activity found to perform the action.")
        }
    }

    /**
     * Handles results posted on the EventBus the same way onActivityResult does. ThreadMode.MAIN
     * runs the picker on the main thread. Events posted while the fragment is unregistered, after
     * onStop, are not delivered here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActivityResultEvent(result: ActivityResult) {
        if (uploader != null) {
            uploader!!.handleActivityResult(result.requestCode, result.resultCode, result.data)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (uploader != null) {
            uploader!!.handleActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getArguments() != null) {
            param = getArguments()?.getString("param1")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_document_upload_second, container, false)
        return v
    }

    override fun onDestroy() {
        super.onDestroy()
        // The isRegistered guard makes this second unregister harmless when onStop has already
        // unregistered.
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
        permissions: Array<out String?>,
        grantResults: IntArray
    ) {
        // Results are dropped if no picker has been created yet.
        uploader?.handlePermissionResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // The guard prevents a second registration on repeated onResume calls, which EventBus
        // would reject with an exception.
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
        val btnBack = view.findViewById<ImageButton>(R.id.leftBtn)
        if (btnBack != null) {
            btnBack.setSafeOnClickListener {
                val context = BravoApplication.getAppContext()?.applicationContext
                // The keyboard is hidden before navigating back. A null application context would
                // throw here.
                NavigationUtils.hideKeyboard(context!!, view);
                activity?.onBackPressed()

            }

        }
        val updateBackPic = requireView().findViewById<TextView>(ResourceIds.tvUpdateBackPic)
        updateBackPic.setSafeOnClickListener {
            // The side must be set before the picker starts, so the delivered file takes the
            // storing branch of onFileReady.
            this.setSide(1)
            // Each tap creates a new picker. setUploader then replaces the earlier reference, so
            // later results go to the newest picker.
            var uploader = DocumentPicker.create(activity!!)
            uploader?.apply {
                // Setting the callback for this fragment
                setCallback(this@DocumentUploadSecondFragment)
                start()
                // Store reference to the picker
                setUploader(this)
            }
        }

        // Restores a back image chosen earlier, for example when the view is recreated on
        // returning to this step. It shows the image in ivBackImage and sets backImage, so
        // hasBackImage passes without picking again.
        val activity = activity as DocumentUploadWidgetActivity
        var document = activity.uploadData
        if (document != null) {
            if (document.back != null) {

                var bitmapBack = MediaStore.Images.Media.getBitmap(
                    getActivity()?.getContentResolver(),
                    FileProvider.getUriForFile(getActivity()!!, "${activity?.getPackageName() + ".provider"}", document.back!!)
                )
                val bytes = ByteArrayOutputStream()
                bitmapBack.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
                requireView().findViewById<AppCompatImageView>(ResourceIds.ivBackImage)
                    .setImageBitmap(bitmapBack)
                backImage = document.back

            }
        }
    }

    /**
     * Deserializes the body into a DocumentEnvelope for every code. Codes 6, 18 and 19 end the
     * flow with a success snackbar. Code 7 means the first request returned a document. The back
     * image is then sent for that document's id with request code 18, whose response comes back
     * here as code 18. The progress indicator stays visible in between. This step needs a document
     * id in the envelope and a non-null backImage.
     */
    override fun onDriverUpdate(event: SuccessResponse) {
        val code = event.code
        val message = event.message
        val data = event.body as ApiResponse<*>
        val envelope: DocumentEnvelope? =
            CommonUtils.deserialize(data, DocumentEnvelope::class.java)
        if (code == 6) {
            ProgressUtils.hide()
            SnackbarUtils.show(
                activity,
                view?.findViewById<Button>(ResourceIds.btnUpload),
                resources.getString(R.string.document_upload_success),
                "close",
                true
            )
        } else if (code == 7) {
            // Upload the back image for the document returned by the server
            val safeContext = getSafeContext()
            // Without a context or a controller, nothing is sent and the progress indicator is not
            // hidden on this path.
            if (safeContext != null) {
                val controller: ApiController? = ApiController.getInstanceOrNull(safeContext)
                if (controller != null) {
                    controller.dispatchRequest(
                        null,
                        Document(
                            envelope?.document?.id!!,
                            backImage!!,
                            null,
                            null
                        ),
                        18,
                        this
                    )
                }
            }
        } else if (code == 18) {
            ProgressUtils.hide()
            SnackbarUtils.show(
                activity,
                view?.findViewById<Button>(ResourceIds.btnUpload),
                resources.getString(R.string.document_upload_success),
                "close",
                true
            )
        } else if (code == 19) {
            ProgressUtils.hide()
            SnackbarUtils.show(
                activity,
                view?.findViewById<Button>(ResourceIds.btnUpload),
                resources.getString(R.string.document_upload_success),
                "close",
                true
            )

        }

    }

    /**
     * A null error shows the literal text "error".
     */
    override fun onError(error: String?) {
        var message: String = error?.toString() ?: "error"
        MessageHelper.showToast(message)

    }

}
