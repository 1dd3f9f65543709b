/*
 * Shows a biller's title and consumer number fetched from the API, lets the driver copy either
 * value to the clipboard with a tap, and opens the link text in another app. onViewCreated
 * attaches the click listeners and then calls fetchInfo, which shows a progress indicator and
 * dispatches request code 80 with this fragment as the RideCallback. The reply arrives in
 * onDriverUpdate or onRideEvent. Both hide the indicator and act only on code 80: the first fills
 * and reveals the info layout, and the second hides it and shows the error message in a snackbar.
 */
package com.draverel.driver.ui.fragments

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.draverel.driver.R
import com.draverel.driver.ResourceIds
import com.draverel.driver.api2.ApiController
import com.draverel.driver.api2.RideCallback
import com.draverel.driver.api.ErrorResponse
import com.draverel.driver.api.SuccessResponse
import com.draverel.driver.model.Biller
import com.draverel.driver.api.model.ApiResponse as WebResponse
import com.draverel.driver.utils.CommonUtils
import com.draverel.driver.utils.MessageHelper
import com.draverel.driver.utils.ProgressUtils
import com.draverel.driver.utils.SnackbarUtils

class FinjaInfoFragment : BaseFragment(), RideCallback {


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val args = arguments
  }

  override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_finja_view, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // A lookup can return null when the layout lacks that view, so each listener is attached only
    // when its view exists.
    val tvTitle = requireView().findViewById<TextView>(ResourceIds.tvTitle)
    val tvConsumerNumber = requireView().findViewById<TextView>(ResourceIds.tvSubtitle)
    val linkFinja = requireView().findViewById<TextView>(ResourceIds.tvFinjaLink)
    if (tvTitle != null) {
      tvTitle.setOnClickListener {
        // The text is read again at tap time, so the copy holds whatever showInfo last wrote, or
        // the layout's initial text before any reply.
        val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = ClipData.newPlainText(
            "label",
            requireView().findViewById<TextView>(ResourceIds.tvTitle)?.text.toString()
        )

        //Set it as primary clip data to copy text to system clipboard
        if (clipboard != null && clip != null) {
          clipboard.setPrimaryClip(clip)
          MessageHelper.showToast("Copied to Clipboard")
        }
      }
    }

    if (tvConsumerNumber != null) {
      tvConsumerNumber.setOnClickListener {
        val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = ClipData.newPlainText(
            "label",
            requireView().findViewById<TextView>(ResourceIds.tvSubtitle)?.text.toString()
        )

        //Set it as primary clip data to copy text to system clipboard
        if (clipboard != null && clip != null) {
          clipboard.setPrimaryClip(clip)
          MessageHelper.showToast("Copied to Clipboard")
        }
      }
    }

    // The link's displayed text is parsed as the URI, so changing that text changes where the tap
    // leads.
    linkFinja?.setOnClickListener {
      context?.let {
        launchUri(
            it,
            requireView().findViewById<TextView>(ResourceIds.tvFinjaLink)?.text.toString()
        )
      }
    }

    // Runs last, so the listeners are already set before a reply can fill the views.
    fetchInfo()
  }

  private fun showInfo(biller: Biller){
    val tlInfo = view?.findViewById<LinearLayout>(ResourceIds.tlInfo)
    // Reveals the layout only from GONE, so a layout set to INVISIBLE stays hidden even after data
    // arrives.
    if (tlInfo != null &&
        tlInfo.visibility == View.GONE ){
      tlInfo.visibility = View.VISIBLE
    }
    view?.findViewById<TextView>(ResourceIds.tvTitle)?.text = biller.title
    view?.findViewById<TextView>(ResourceIds.tvSubtitle)?.text = biller.consumerNumber.toString()
  }

  fun fetchInfo(){
    // ProgressUtils.hide in either callback removes this indicator, and activity!! throws if the
    // fragment is not attached when this is called.
    ProgressUtils.show(activity)
    ApiController.getInstanceWithDialog(activity!!)?.dispatchRequest(null, null, 80, this)
  }
  override fun onRideEvent(event: ErrorResponse) {
    ProgressUtils.hide()
    // The code echoes the one passed to dispatchRequest, and other codes are ignored apart from
    // hiding the indicator.
    val code = event.code.toInt()
    val message = event.message
    if (code == 80) {
      // Hides values left from an earlier success, so they do not stay on screen beside the error.
      val tlInfo = view?.findViewById<LinearLayout>(ResourceIds.tlInfo)
      if (tlInfo != null &&
          tlInfo.visibility == View.VISIBLE){
        tlInfo.visibility = View.GONE
      }
      SnackbarUtils.show(
          activity,
          view?.findViewById<LinearLayout>(ResourceIds.tlInfo),
          message, "close", false
      )
    }
  }

  override fun onDriverUpdate(event: SuccessResponse) {
    ProgressUtils.hide()
    val code = event.code.toInt()
    // The cast runs before the code check, so any success body that is not an ApiResponse throws,
    // whatever its code.
    val response = event.body as WebResponse<*>
    if (code == 80) {
      val biller = CommonUtils.deserialize(response, Biller::class.java)
      showInfo(biller)
    }
  }


  companion object {
    fun newInstance(): FinjaInfoFragment {
      val fragment = FinjaInfoFragment()
      fragment.setTitle("Finja Info")
      val bundle = Bundle()
      fragment.arguments = bundle
      return fragment
    }
  }

  /**
   * Both intents are built from the same URI. When no app opens it directly, the backup goes
   * through the system chooser, which tells the driver that no app can open it.
   */
  private fun launchUri(context: Context, uri: String) {
    val viewIntent: Intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
    // Both intents are built before the try, so the chooser is ready if the direct launch finds no
    // handler.
    val chooserIntent: Intent = Intent.createChooser(Intent(Intent.ACTION_VIEW, Uri.parse(uri)), null)
    try {
      context.startActivity(viewIntent)
    } catch (e: ActivityNotFoundException) {
      context.startActivity(chooserIntent)
    }
  }
}
