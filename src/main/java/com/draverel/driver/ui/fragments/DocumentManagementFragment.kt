/*
 * Shows the driver's verification status for the police clearance, ID card and driving license,
 * and opens upload screens for them. Every resume, and every tap on the reload text, shows a
 * progress dialog and dispatches request code 9 with this fragment as the callback. On success,
 * onDriverUpdate casts the body, stores the documents and writes each one's status and feedback
 * into the text views. updateButtons then reads the status text back to choose the button labels,
 * so it must run after binding. On error, the snackbar and the reload text replace the document
 * list.
 */
package com.draverel.driver.ui.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.api2.ApiController
import com.draverel.driver.api2.RideCallback
import com.draverel.driver.api.ErrorResponse
import com.draverel.driver.api.SuccessResponse
import com.draverel.driver.api.model.ApiResponse as WebResponse
import com.draverel.driver.verification.DocumentUpload as Document
import com.draverel.driver.verification.VerificationData as DocumentResponse
import com.draverel.driver.ui.activities.DocumentUploadActivity
import com.draverel.driver.ui.activities.DocumentUploadWidgetActivity
import com.draverel.driver.utils.ProgressUtils
import com.draverel.driver.utils.SnackbarUtils
import kotlinx.android.synthetic.main.fragment_document_management.*

class DocumentManagementFragment : BaseFragment(), RideCallback {

  // Replaced wholesale by each successful code-9 response. It starts empty, so bindDocuments does
  // nothing before the first response.
  private var documents: ArrayList<Document> = ArrayList()

  // Every error hides the progress dialog, but the snackbar is shown only for code 9. The buttons
  // are still refreshed from whatever status text is already on screen.
  override fun onRideEvent(error: ErrorResponse) {

    ProgressUtils.hide()

    val code = error.code
    val msg = error.message

    // 9 is the driver documents request
    if (code == 9) {
      SnackbarUtils.showSnackbar(activity, view, msg, "close", false)
    }

    updateButtons()

    // This must come after updateButtons, which makes the scroll view visible; in this order the
    // error state ends with the list hidden and the reload text shown.
    val scrollView = scroll_documents
    if (scrollView != null) scrollView.visibility = View.GONE
    val reloadText = tv_reload
    if (reloadText != null) reloadText.visibility = View.VISIBLE

  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (arguments != null) {

    }

  }

  // Only code 9 rebinds the documents. Any success still refreshes the buttons, shows the list and
  // hides the reload text.
  override fun onDriverUpdate(success: SuccessResponse) {

    ProgressUtils.hide()

    val code = success.code
    val msg = success.message

    if (code == 9) {

      val apiResp = success.body as WebResponse<*>
      // The body must be an ApiResponse whose data is VerificationData; otherwise these casts
      // throw. The documents list is also cast to ArrayList without a check.
      documents = (apiResp.data as DocumentResponse).documents as ArrayList<Document>
      bindDocuments()
    }

    // Called after bindDocuments because it decides each button's state from the status text that
    // bindDocuments just wrote.
    updateButtons()
    val scrollView = scroll_documents
    if (scrollView != null) scrollView.visibility = View.VISIBLE
    val reloadText = tv_reload
    if (reloadText != null) reloadText.visibility = View.GONE


  }


  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_document_management, container, false)
  }


  override fun onDestroy() {

    super.onDestroy()
  }

  override fun onPause() {
    super.onPause()
  }

  override fun onResume() {
    super.onResume()

    // Runs on every resume, so the statuses are fetched again after returning from an upload
    // screen.
    ProgressUtils.show(safeContext()!!)
    val apiController = ApiController.getInstanceWithDialog(
      safeContext()!!)
    if (apiController != null) {
      apiController.dispatchRequest(null, null, 9, this)
    }
  }


  override fun onStop() {
    super.onStop()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)


    // Both sides of the ID card open the same two-sided widget screen with the extra "idcard"; the
    // two license buttons share "driving_license" in the same way.
    idcardImgBack.setSafeOnClickListener {
      startUploadActivity("idcard")
    }
    idcardImgFront.setSafeOnClickListener {
      startUploadActivity("idcard")
    }

    licenseImg.setSafeOnClickListener {
      startUploadActivity("driving_license")
    }

    bt_licenseImg_back.setSafeOnClickListener {
      startUploadActivity("driving_license")
    }

    // The police clearance has a front only, so it uses the one-page DocumentUploadActivity.
    view.findViewById<Button>(R.id.policeImg).setSafeOnClickListener {
      activity?.startActivity(Intent(activity!!, DocumentUploadActivity::class.java).putExtra("param", "police_report"))
    }

    // These four buttons stay hidden until the first response or error, when updateButtons shows
    // them again. The police button is not handled by updateButtons.
    val licenseFront = licenseImg
    if (licenseFront != null) licenseFront.visibility = View.GONE
    val licenseBack = bt_licenseImg_back
    if (licenseBack != null) licenseBack.visibility = View.GONE
    val idcardFront = idcardImgFront
    if (idcardFront != null) idcardFront.visibility = View.GONE

    val idcardBack = idcardImgBack
    if (idcardBack != null) idcardBack.visibility = View.GONE
    val reloadText = tv_reload
    if (reloadText != null) {
      // Repeats the request that onResume sends, so a failed load can be retried without leaving
      // the screen.
      reloadText.setSafeOnClickListener {

        ProgressUtils.show(safeContext()!!)
        val apiController = ApiController.getInstanceWithDialog(
          safeContext()!!)
        if (apiController != null) {
          apiController.dispatchRequest(null, null, 9, this)
        }

      }
    }


  }


  // Returns null when the fragment is not attached to a context.
  private fun safeContext(): Context? {
    return context
  }

  companion object Factory {
    /**
     * The title comes from the application's string resources and is null if there is no
     * application instance. The arguments bundle is empty.
     */
    fun create(): DocumentManagementFragment {
      val fragment = DocumentManagementFragment()
      fragment.setTitle(
        BravoApplication.getApplicationInstance()?.getString(
          R.string.document_title))
      val args = Bundle()
      fragment.arguments = args
      return fragment
    }
  }


  // Passes the document key under the extra "param", which the widget activity reads to know which
  // document to upload.
  private fun startUploadActivity(action: String) {
    val intent = Intent(activity!!, DocumentUploadWidgetActivity::class.java)
    intent.putExtra("param", action)
    activity?.startActivity(intent)
  }

  // Each document is matched by its exact name: "policeclearance", "idcard" or "drivinglicense".
  // Any other name is skipped, and a later document with the same name overwrites the text of an
  // earlier one.
  private fun bindDocuments() {
    if (documents != null && documents.size > 0) {

      for (document in documents) {

        if (document.name.equals("policeclearance")) {

          tv_police_status.text =
            resources.getString(R.string.status) + ":" + " " + document.status

          // A feedback value "blurry photo" is shown as the feedback label, then ":", a line break
          // and "blurry photo".
          tv_police_feedback.text = resources.getString(R.string.feedback) + ":\n" + document.feedback
          if (document.files.size > 0) {


          }
        } else if (document.name.equals("idcard")) {

          tv_id_status?.text =
            resources.getString(R.string.status) + ":" + " " + document.status

          tv_id_feedback?.text = resources.getString(R.string.feedback) + ":\n" + document.feedback
          if (document.files.size > 0) {


          }
        } else if (document.name.equals("drivinglicense")) {

          tv_license_status?.text = (resources.getString(R.string.status) + ":" + " "
              + document.status)

          tv_license_feedback?.text = (resources.getString(R.string.feedback) + ":\n"
              + document.feedback)
          if (document.files.size > 0) {


          }
        }
      }
    }
  }

  // Both license buttons share one state, chosen from tv_license_status, and both ID buttons share
  // one state, chosen from tv_id_status. Each button is null-checked, so a layout without it is
  // tolerated.
  fun updateButtons() {
    val driving_front = licenseImg
    val driving_back = bt_licenseImg_back

    val idcard_front = idcardImgFront
    val idcard_back = idcardImgBack

    if (driving_front != null) driving_front.visibility = View.VISIBLE
    if (driving_back != null) driving_back.visibility = View.VISIBLE
    if (idcard_front != null) idcard_front.visibility = View.VISIBLE
    if (idcard_back != null) idcard_back.visibility = View.VISIBLE

    val scrollView = scroll_documents
    if (scrollView != null) scrollView.visibility = View.VISIBLE


    val drivingTextView = tv_license_status

    if (drivingTextView != null) {
      // A status text that is exactly "Status:" (any case), or one containing the lowercase
      // "reject" such as "Status: rejected", enables the buttons as "Upload". A text like "Status:
      // pending" disables them and shows "Submitted".
      if (drivingTextView.text != null && (drivingTextView.text.toString().equals(
          "Status:", ignoreCase = true) || drivingTextView.text.toString().contains("reject"))) {

        if (driving_front != null) driving_front.isEnabled = true
        if (driving_back != null) driving_back.isEnabled = true
        if (driving_front != null) driving_front.text = "Upload"
        if (driving_back != null) driving_back.text = "Upload"


      } else {

        if (driving_front != null) driving_front.isEnabled = false
        if (driving_back != null) driving_back.isEnabled = false
        if (driving_front != null) driving_front.text = "Submitted"
        if (driving_back != null) driving_back.text = "Submitted"

      }
    }

    val tv = tv_id_status
    if (tv != null) {
      if (tv.text != null && (tv.text.toString().equals(
          "Status:", ignoreCase = true) || tv.text.toString().contains("reject"))) {

        if (idcard_front != null) idcard_front.isEnabled = true
        if (idcard_back != null) idcard_back.isEnabled = true
        if (idcard_front != null) idcard_front.text = "Upload"
        if (idcard_back != null) idcard_back.text = "Upload"


      } else {

        if (idcard_front != null) idcard_front.isEnabled = false
        if (idcard_back != null) idcard_back.isEnabled = false
        if (idcard_front != null) idcard_front.text = "Submitted"
        if (idcard_back != null) idcard_back.text = "Submitted"

      }
    }
  }
}
