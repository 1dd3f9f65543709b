/*
 * Lists the driver's withdrawal methods and sends the account requests behind them: code 65 loads
 * the list, 66 connects an account and 67 syncs Simsim. bindViews runs when the view is inflated
 * and sets the starting state: the empty layout is shown and the list is hidden. onViewCreated
 * sets up the recycler and sends the first list request. The adapter calls back through
 * onEntryAction. Responses for all three codes go through onDriverUpdate, which refills the shared
 * accounts list in place and shows or hides the Simsim sync button.
 */
package com.draverel.driver.ui.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.addbank.AddBankDialog
import com.draverel.driver.adapter.WithdrawMethodAdapter
import com.draverel.driver.api2.ApiController
import com.draverel.driver.api2.RideCallback
import com.draverel.driver.callback.EntryActionListener
import com.draverel.driver.api.ErrorResponse
import com.draverel.driver.api.SuccessResponse
import com.draverel.driver.api.model.ApiResponse as WebResponse
import com.draverel.driver.api.account.AccountsResponse
import com.draverel.driver.api.account.PaymentMethod
import com.draverel.driver.utils.CommonUtils
import com.draverel.driver.utils.ProgressUtils
import com.draverel.driver.utils.SnackbarUtils
import kotlinx.android.synthetic.main.fragment_withdraw.*

class WithdrawFragment : BaseFragment(), RideCallback, EntryActionListener {

  private var adapter: WithdrawMethodAdapter? = null
  // This same list object is handed to the adapter, so it is cleared and refilled rather than
  // reassigned.
  private var accounts: ArrayList<PaymentMethod> = ArrayList()
  private var simsimButton: Button? = null
  private var addBankButton: Button? = null
  private var emptyLayout: LinearLayout? = null
  // Called from onCreateView, before the kotlinx synthetic views such as rv_methods are available,
  // so it looks views up through the view it is given.
  fun bindViews(view: View?) {
    val backButton = view?.findViewById<AppCompatImageView>(R.id.leftBtn)
    val title = view?.findViewById<TextView>(R.id.titleTxt)

    emptyLayout = view?.findViewById(R.id.ll_empty)
    simsimButton = view?.findViewById(R.id.btn_sync_simsim)
    addBankButton = view?.findViewById(R.id.btn_add_bank)

    backButton?.setSafeOnClickListener {
      val activity = activity
      activity?.onBackPressed()
    }

    simsimButton?.setSafeOnClickListener { sendRequest(null, 67) }
      addBankButton?.setSafeOnClickListener {
          val app = BravoApplication.getApplicationInstance()
          if (app != null) {
              val activity = app.currentActivity
              if (activity != null) {
                  val apiController = ApiController.getInstanceWithDialog(activity)
                  if (apiController != null) {
                      val fragment = AddBankDialog()
                      // When the dialog calls dismiss, the account list is requested again and a
                      // success snackbar is shown; cancel does nothing.
                      fragment.setDismissCallback(
                          object : DialogInterface {
                              override fun dismiss() {
                                  sendRequest(null, 65)
                                  val app1 = BravoApplication.getApplicationInstance()
                                  SnackbarUtils.showSnackbar(
                                      app1?.currentActivity,
                                      btnSubmit,
                                      "Account Added Successfully",
                                      "close",
                                      true)
                              }

                              override fun cancel() {}
                          })
                      fragment.show(childFragmentManager, fragment.tag)
                  }
              }
          }
      }
    emptyLayout?.visibility = View.VISIBLE
    view?.findViewById<View>(R.id.rv_methods)?.visibility = View.GONE
  }

  // The adapter gets this fragment as its EntryActionListener, which routes row actions to
  // onEntryAction.
  private fun setupRecycler() {
    val mLayoutManager = LinearLayoutManager(activity)
    rv_methods?.layoutManager = mLayoutManager
    adapter = WithdrawMethodAdapter(accounts, this@WithdrawFragment)
    rv_methods?.adapter = adapter
  }

  override fun onViewCreated(
      view: View,
      savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)
    setupRecycler()

    sendRequest(null, 65)
  }

  // Does nothing, not even showing progress, if there is no application instance or current
  // activity. Only code 66 with a non-null account sends a method, the account's methodId. Codes
  // 65 and 67 send null.
  fun sendRequest(
    account: PaymentMethod?,
    action: Int
  ) {
    val app = BravoApplication.getApplicationInstance()
    if (app != null) {
      val activity = app.currentActivity
      if (activity != null) {
        var method: String? = null
        when (action) {
          // account list
          65 -> {
          }
          // Simsim sync
          67 -> {
          }
          // connect an account
          66 -> if (account != null) {
            method = account.methodId
          }
        }
        ProgressUtils.show(activity)
        val apiController = ApiController.getInstanceWithDialog(activity)
        if (apiController != null) {
          apiController.dispatchRequest(
              null,
              method,
              action,
              this@WithdrawFragment)
        }
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val args = arguments
    if (args != null) {
      val mParam1 = args.getString("param1")
      val mParam2 = args.getString("param2")
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    // Inflate the layout for this fragment
    val view = inflater.inflate(R.layout.fragment_withdraw, container, false)
    bindViews(view)
    return view
  }

  override fun onDriverUpdate(success: SuccessResponse) {
    // The cast runs for every success code, before the code check, so every response delivered
    // here must carry an ApiResponse body.
    val body = success.body as WebResponse<*>
    val code = success.code
    if (code == 65 || code == 66 || code == 67) {
      ProgressUtils.hide()

      // The sync message is shown before the body is parsed, so it appears even if deserialization
      // returns null.
      if (code == 67) {
        val app1 = BravoApplication.getApplicationInstance()
        SnackbarUtils.showSnackbar(
          app1?.currentActivity,
          btnSubmit,
          "Simsim Synced with account successfully",
          "close",
          true)
      }
      val resp: AccountsResponse? = CommonUtils.deserialize(body, AccountsResponse::class.java)
      if (resp != null) {
        val msg = resp.message
        // The server's message is shown only for a connect (66) response.
        if (msg != null && code == 66) {
          val app = BravoApplication.getApplicationInstance()
          SnackbarUtils.showSnackbar(app?.currentActivity, btnSubmit, msg, "close", true)
        }
      }
      val list = resp?.withdrawalMethodsAccounts
      // The sync button is hidden once the list already holds a Simsim account, and it is shown
      // again otherwise, including when the list is null.
      if (PaymentMethod.hasSimSimAccount(list))
          simsimButton?.visibility = View.GONE
      else
          simsimButton?.visibility = View.VISIBLE
      // An empty list still clears the adapter, but it leaves the empty layout and the recycler as
      // they were. A null list leaves the current entries untouched.
      if (list != null) {
        if (list.size > 0) {
          emptyLayout?.visibility = View.GONE
          rv_methods?.visibility = View.VISIBLE
        }
        accounts.clear()
        accounts.addAll(list)
        adapter?.notifyDataSetChanged()
      }
    }
  }

  override fun onRideEvent(error: ErrorResponse) {
    ProgressUtils.hide()
    // Only a failed list load switches back to the empty layout; failed connect or sync requests
    // keep the current list.
    if (error.code == 65) {
      emptyLayout?.visibility = View.VISIBLE
      rv_methods?.visibility = View.GONE
    }
    val app = BravoApplication.getApplicationInstance()
    SnackbarUtils.showSnackbar(app?.currentActivity, btnSubmit, error.message, "close", false)
  }

  override fun onEntryAction(
      account: PaymentMethod,
      position: Int
  ) {
    sendRequest(account, 66)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  companion object Factory {
    /**
     * Unlike the documents screen, the title here is a fixed English string, and the arguments
     * bundle is empty.
     */
    fun create(): WithdrawFragment {
      val fragment = WithdrawFragment()
      fragment.setTitle("Withdraw Methods")
      val args = Bundle()
      fragment.arguments = args
      return fragment
    }
  }
}
