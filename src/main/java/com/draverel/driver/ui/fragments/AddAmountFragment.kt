/*
 * Lets the driver pick a preset top-up amount (1000, 2000 or 4000) or type one, then requests a
 * token and opens OTPActivity with a WithdrawalRequest built from that amount. The option clicks
 * and the manual field's focus listener set the shared state `amount` and `manualEntry`. The add
 * button reads that state through confirmAmount, then submitAmount, then sendPaymentRequest. The
 * reply comes back through RideCallback: onDriverUpdate builds the request for code 56, and
 * onRideEvent shows an error dialog. selectAmountOption keeps exactly one of the four option rows
 * highlighted.
 */
package com.draverel.driver.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.draverel.driver.SharedPrefs as AppSession
import com.draverel.driver.BravoApplication
import com.draverel.driver.ResourceIds
import com.draverel.driver.api.ErrorResponse
import com.draverel.driver.api.SuccessResponse
import com.draverel.driver.api.model.ApiResponse as WebResponse
import com.draverel.driver.api.session.SessionToken
import com.draverel.driver.api2.ApiController
import com.draverel.driver.api2.RideCallback
import com.draverel.driver.model.WithdrawalRequest
import com.draverel.driver.ui.activities.OTPActivity
import com.draverel.driver.utils.AppConfig
import com.draverel.driver.utils.CommonUtils
import com.draverel.driver.utils.NavigationUtils
import com.draverel.driver.utils.ProgressUtils
import com.draverel.driver.utils.SnackbarUtils
import com.draverel.driver.dialog.DialogBuilder

class AddAmountFragment : BaseFragment(), RideCallback,
  View.OnClickListener {

  /**
   * Holds the preset or parsed amount, with 0 meaning nothing has been picked yet. onDriverUpdate
   * reads it when the reply arrives, so it must not change while a request is pending.
   */
  private var amount = 0
  /**
   * Decides whether submitAmount reads and validates the EditText or sends the preset amount
   * without further checks.
   */
  var manualEntry: Boolean = false
  private var reference = ""

  // on amount add button click
  fun confirmAmount() {
    // Blocks only when nothing is chosen. In manual mode, an empty or out-of-range value is caught
    // in submitAmount instead.
    if (amount == 0 && !manualEntry)
      SnackbarUtils.show(activity, requireView()!!.findViewById<LinearLayout>(ResourceIds.ll_thousand), "Select First", "close", false)
    else {
      submitAmount()
    }
  }

  fun submitAmount() {
    if (!manualEntry)
      sendPaymentRequest()
    else {
      val et = requireView()!!.findViewById<EditText>(ResourceIds.et_manual_value)
      val amountText = et.text.toString()
      if (amountText != "") {
        // The typed value overwrites any earlier preset, so tapping 2000 and then typing 750 sends
        // 750.
        amount = Integer.parseInt(amountText)

        // Accepts 1 through 5000 inclusive. For example, 0 gets the first error and 6000 gets the
        // second, and neither sends a request.
        if (amount !in 1..5000) {
          if (amount <= 0) {
            et.error = "Amount must be greater than 0"
          } else {
            et.error = "Amount must not be greater than 5000"
          }
        } else {
          sendPaymentRequest()
        }
      } else {
        SnackbarUtils.show(activity, requireView()!!.findViewById<LinearLayout>(ResourceIds.ll_thousand), "Enter Amount first", "close", false)
      }

    }
  }

  fun sendPaymentRequest() {
    // The progress indicator is hidden again in onDriverUpdate or onRideEvent.
    ProgressUtils.show(activity)
    val api: ApiController? = ApiController.getInstanceWithDialog(activity!!)
    // The fragment is its own callback, and request code 56 is matched again in onDriverUpdate.
    api?.dispatchRequest(null, null, 56, this)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
  }

  override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    // Inflate the layout for this fragment
    val view = inflater.inflate(com.draverel.driver.R.layout.fragment_add_amount, container, false)
    bindViews(view)
    return view
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  fun bindViews(v: View?) {
    val ll_thousand = v?.findViewById<LinearLayout>(com.draverel.driver.R.id.ll_thousand)
    val ll_thousand2 = v?.findViewById<LinearLayout>(com.draverel.driver.R.id.ll_thousand2)
    val ll_thousand4 = v?.findViewById<LinearLayout>(com.draverel.driver.R.id.ll_thousand4)
    val ll_manual = v?.findViewById<LinearLayout>(com.draverel.driver.R.id.ll_manual)

    val btn_add_amount = v?.findViewById<Button>(com.draverel.driver.R.id.btn_add_amount)
    val et_manual = v?.findViewById<EditText>(com.draverel.driver.R.id.et_manual_value)
    val leftBtn = v?.findViewById<AppCompatImageView>(com.draverel.driver.R.id.leftBtn)
    val titleTxt = v?.findViewById<TextView>(com.draverel.driver.R.id.titleTxt)

    ll_thousand?.setOnClickListener(this)
    ll_thousand2?.setOnClickListener(this)
    ll_thousand4?.setOnClickListener(this)
    ll_manual?.setOnClickListener(this)

    btn_add_amount?.setSafeOnClickListener {
      confirmAmount()
    }

    titleTxt?.visibility = View.VISIBLE
    titleTxt?.text = "Add Amount"
    leftBtn?.setSafeOnClickListener {
      NavigationUtils.hideKeyboard(BravoApplication.instance?.applicationContext!!, it)
      activity?.onBackPressed()
    }

    // Gaining focus switches to manual mode without hiding the keyboard. The old preset stays in
    // `amount` until submitAmount parses the field.
    et_manual?.setOnFocusChangeListener { v, hasFocus ->
      if (hasFocus) {
        manualEntry = true
        selectAmountOption(ll_manual!!, false)
      }
    }
    // A tap on the field is forwarded to the manual row, so it runs the ll_manual branch of
    // onClick.
    et_manual?.setOnClickListener(LayoutClickDelegate(ll_manual))
  }

  override fun onClick(v: View?) {
    when (v?.id) {
      com.draverel.driver.R.id.ll_thousand -> {
        // Clearing the field removes any stale typed value. Clearing focus does not re-enter
        // manual mode, because the focus listener acts only when focus is gained.
        val et_amount = requireView()!!.findViewById<EditText>(ResourceIds.et_manual_value)
        et_amount.setText("")
        et_amount?.clearFocus()
        amount = 1000
        manualEntry = false
        selectAmountOption(v!!, true)
      }
      com.draverel.driver.R.id.ll_thousand2 -> {
        val et_amount = requireView()!!.findViewById<EditText>(ResourceIds.et_manual_value)
        et_amount.setText("")
        et_amount?.clearFocus()
        amount = 2000
        manualEntry = false
        selectAmountOption(v!!, true)
      }
      com.draverel.driver.R.id.ll_thousand4 -> {
        val et_amount = requireView()!!.findViewById<EditText>(ResourceIds.et_manual_value)
        et_amount?.clearFocus()
        et_amount.setText("")
        amount = 4000
        manualEntry = false
        selectAmountOption(v!!, true)
      }
      com.draverel.driver.R.id.ll_manual -> {
        // Requesting focus afterwards fires the focus listener, which repeats these same two
        // steps.
        manualEntry = true
        selectAmountOption(v!!, false)
        val et_manual = requireView()!!.findViewById<EditText>(ResourceIds.et_manual_value)
        et_manual?.requestFocus()
      }
    }
  }

  override fun onResume() {
    super.onResume()
    // Runs on every resume, such as on return from OTPActivity. When the shared verifyWallet flag
    // is true, the screen backs out through the home activity.
    val updateWallet = AppSession.getBooleanWithDefault("verifyWallet", false)
    if (updateWallet == true) {
      getHomeActivity()?.onBackPressed()
    }
  }

  /**
   * All four rows are reset before v is marked, because v is one of them and would otherwise be
   * reset too.
   */
  fun selectAmountOption(v: View, UpdateAmount: Boolean) {
    // the keyboard is hidden only when a preset amount was picked
    if (UpdateAmount) {
      NavigationUtils.hideKeyboard(activity!!.applicationContext, v)
    }
    requireView()!!.findViewById<LinearLayout>(ResourceIds.ll_thousand).setBackgroundResource(com.draverel.driver.R.drawable.bg_unselected_gray)
    requireView()!!.findViewById<LinearLayout>(ResourceIds.ll_thousand2).setBackgroundResource(com.draverel.driver.R.drawable.bg_unselected_gray)
    requireView()!!.findViewById<LinearLayout>(ResourceIds.ll_thousand4).setBackgroundResource(com.draverel.driver.R.drawable.bg_unselected_gray)
    requireView()!!.findViewById<LinearLayout>(ResourceIds.ll_manual).setBackgroundResource(com.draverel.driver.R.drawable.bg_unselected_gray)
    v.setBackgroundResource(com.draverel.driver.R.drawable.bg_selected_gray)
    requireView()!!.findViewById<Button>(ResourceIds.btn_add_amount).text = "Add Amount"
  }

  /**
   * Forwards clicks to the given row so that tapping the EditText acts like tapping that row. A
   * null target makes it do nothing.
   */
  private class LayoutClickDelegate(private val clickTarget: LinearLayout?) : View.OnClickListener {

    override fun onClick(v: View?) {
      clickTarget?.callOnClick()
    }
  }

  /**
   * Hides the progress indicator and any open dialogs first. It then shows a non-cancelable error
   * dialog only if the current activity exists and is not finishing, and its OK button calls
   * popFragmentsTo(2).
   */
  override fun onRideEvent(event: ErrorResponse) {
    ProgressUtils.hide()
    DialogBuilder.dismissAll()
    val act = BravoApplication.instance?.currentActivity
    if (act != null && !act.isFinishing) {
      val errorDialog = DialogBuilder.create(act)
      errorDialog.setTitle("Error!")
      errorDialog.setMessage(event.message.toString())
      errorDialog.setCloseVisible(false)
      errorDialog.addButton("OK", object : DialogBuilder.DialogClickListener {
        override fun onClick(dialog: androidx.appcompat.app.AlertDialog) {
          dialog.dismiss()
          getHomeActivity()?.popFragmentsTo(2)
        }
      })
      errorDialog.setCancelable(false)
      errorDialog.showKeyedByHashCode()
    }
  }

  override fun onDriverUpdate(event: SuccessResponse) {
    ProgressUtils.hide()
    val code = event.code
    val response = event.body as WebResponse<*>
    // Only the code 56 reply is handled. If the token model is null, nothing further happens, and
    // the progress indicator is already hidden.
    if (code == 56) {
      val model = CommonUtils.deserialize<SessionToken>(response, SessionToken::class.java)
      if (model != null) {
        reference = model.fnToken.toString()
        val data = WithdrawalRequest()
        data.setAmount(amount)
        data.setFnToken(reference)
        data.setPin(0)
        // The request and dataType go into an inner bundle, which openOtpActivity nests under
        // AppConfig.bundleDataKey in the intent.
        val otpBundle = Bundle()
        otpBundle.putSerializable(AppConfig.walletPostKey, data)
        otpBundle.putInt("dataType", 4)
        openOtpActivity(otpBundle)
      }
    }
  }

  fun openOtpActivity(otpBundle: Bundle) {
    val intent = Intent(activity, OTPActivity::class.java)
    intent.putExtra(AppConfig.bundleDataKey, otpBundle)
    startActivity(intent)
  }

  companion object {
    /**
     * Sets the title and an empty arguments bundle.
     */
    fun create(): AddAmountFragment {
      val fragment = AddAmountFragment()
      fragment.setTitle("Wallet Add Amount")
      val args = Bundle()
      fragment.setArguments(args)
      return fragment
    }
  }
}
