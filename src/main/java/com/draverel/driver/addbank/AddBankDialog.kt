/*
 * Shows a bottom sheet that adds a bank account in three request steps that share one
 * RideCallback. When the view is created it asks for the bank list (code 68) to fill the spinner.
 * The add button sends the account number and bank code to look up the account title (69). The OK
 * button on the confirm view sends the full account (70). Every success comes back through
 * onDriverUpdate, which branches on event.code, and every error comes back through onRideEvent.
 * The form, confirm and progress views are switched so that mostly one shows at a time. The banks
 * list is shared by the adapter, the spinner listener and both buttons.
 */
package com.draverel.driver.addbank

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.adapter.BankSpinnerAdapter
import com.draverel.driver.api2.ApiController
import com.draverel.driver.api2.RideCallback
import com.draverel.driver.api.ErrorResponse
import com.draverel.driver.api.SuccessResponse
import com.draverel.driver.api.account.BankAccount
import com.draverel.driver.api.account.BankInfo
import com.draverel.driver.api.account.BankList
import com.draverel.driver.api.model.ApiResponse
import com.draverel.driver.utils.CommonUtils
import com.draverel.driver.utils.NavigationUtils
import com.draverel.driver.utils.NetworkUtils
import com.draverel.driver.utils.SafeClickListener
import com.draverel.driver.utils.SnackbarUtils

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class AddBankDialog : BottomSheetFragment(), RideCallback{

    private var bankAdapter : BankSpinnerAdapter? = null
    private var formLayout: LinearLayout? = null
    private var confirmLayout: LinearLayout? = null
    private var progressBar : ProgressBar? = null
    private var addButton : Button? = null
    private var okButton : Button? = null
    private var noButton : Button? = null
    private var cancelButton : Button? = null
    private var accountNumberInput : EditText? = null
    private var accountNameText : TextView? = null
    private var hintText : TextView? = null
    private var bankSpinner: Spinner? = null
    private var dismissCallback: DialogInterface? = null
    /**
     * The adapter is built over this same list instance, so spinner positions index straight into
     * it. It is refilled in place rather than reassigned.
     */
    private val banks = ArrayList<BankInfo>()

    /**
     * The outcome arrives later in onDriverUpdate or onRideEvent. If there is no application or
     * current activity, nothing is sent and the progress bar stays visible.
     */
    private fun performRequest(bankaccount : BankAccount, type : Int){
        formLayout?.visibility = View.GONE
        confirmLayout?.visibility = View.INVISIBLE
        progressBar?.visibility = View.VISIBLE

        BravoApplication.applicationOrNull?.currentActivity?.let {
            ApiController.getInstanceWithDialog(it)?.dispatchRequest(bankaccount.toJsonObject(), null, type, this@AddBankDialog)
        }
    }

    /**
     * The stored DialogInterface is dismissed only after a successful add (code 70), so it must be
     * set before that response arrives.
     */
    fun setDismissCallback(callback: DialogInterface) {
        dismissCallback = callback
    }
    /**
     * The form is made INVISIBLE rather than GONE, so the sheet keeps its height while the list
     * loads.
     */
    private fun loadBanks() {
        formLayout?.visibility = View.INVISIBLE
        progressBar?.visibility = View.VISIBLE
        confirmLayout?.visibility = View.GONE

        BravoApplication.applicationOrNull?.currentActivity?.let {
            ApiController.getInstanceWithDialog(it)?.dispatchRequest(null, null, 68, this@AddBankDialog)
        }
    }

    /**
     * Both buttons that send requests (add and OK) register their clicks through SafeClickListener
     * via this extension, while cancel and no use plain listeners.
     */
    fun View.setSafeOnClickListener( onSafeClick: (View) -> Unit) {
        val safeClickListener = SafeClickListener {
            onSafeClick(it)
        }
        setOnClickListener(safeClickListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Only the form and progress views are reset here. The confirm view keeps whatever visibility
     * performRequest left it with. The message is shown in a snackbar attached to the dialog
     * window's content view.
     */
    override fun onRideEvent(event: ErrorResponse) {
        formLayout?.visibility = View.VISIBLE
        progressBar?.visibility = View.GONE

        SnackbarUtils.show(BravoApplication.applicationOrNull?.currentActivity,
            dialog?.window?.findViewById(android.R.id.content),
            event.message,
            "close",
            false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.bottom_sheet_add_bank, container, false)

        // Forces the sheet into STATE_EXPANDED each time it is shown, so the whole form is visible
        // without dragging.
        dialog?.setOnShowListener { dialog: DialogInterface? ->
            val d = dialog as BottomSheetDialog
            val bottomSheet = d.findViewById<View>(R.id.design_bottom_sheet)
            bottomSheet?.let {
                val behavior = BottomSheetBehavior.from(it)
                behavior?.setState(BottomSheetBehavior.STATE_EXPANDED)
            }
        }

        this.formLayout = view.findViewById(R.id.ll_addBank)
        this.confirmLayout = view.findViewById(R.id.llconfirm)
        this.progressBar = view.findViewById(R.id.pb_addBank)
        this.accountNumberInput = view.findViewById(R.id.et_account_numebr)
        this.addButton = view.findViewById(R.id.btn_add_bank)
        this.accountNameText = view.findViewById(R.id.tv_accountName)
        this.hintText = view.findViewById((R.id.tv_hint))
        this.cancelButton = view.findViewById(R.id.btn_cancel)
        // Cancel closes only this dialog. The DialogInterface from setDismissCallback is left
        // open.
        cancelButton?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {dialog?.dismiss() }
        })
        this.noButton = view.findViewById(R.id.btn_no)
        noButton?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The form is GONE after a successful title lookup shows the confirm view, and
                // also while performRequest is waiting. Only in those states does "no" bring the
                // form back.
                if(formLayout?.visibility == View.GONE){
                    formLayout?.visibility = View.VISIBLE
                    confirmLayout?.visibility = View.GONE
                    progressBar?.visibility = View.GONE
                }
            }
        })
        this.okButton = view.findViewById(R.id.btn_ok)
        // Builds the full account: the number, then the bank code, icon and name from the selected
        // spinner index, and the title shown on the confirm view. With an empty banks list only
        // the account number is set before the request is sent.
        okButton?.setSafeOnClickListener {
            val bankaccount = BankAccount()
            if(accountNumberInput?.text.toString().isNotEmpty()){
                bankaccount.accountNumber =  accountNumberInput?.text.toString()
                if(banks.size > 0){
                    bankSpinner?.let { spinner ->
                        val position = spinner.selectedItemPosition
                        bankaccount.setBankCode(banks[position].bankBin)
                        bankaccount.bankIcon = banks[position].bankIcon
                        bankaccount.accountTitle = accountNameText?.text?.toString()
                        bankaccount.bankName = banks[position].bankName
                    }
                }
                // When offline, a snackbar is shown and the current view is left unchanged, so the
                // user can retry.
                if (!NetworkUtils.isNetworkConnected(BravoApplication.applicationOrNull)) {
                    SnackbarUtils.show(BravoApplication.applicationOrNull?.currentActivity,
                        dialog?.window?.findViewById(android.R.id.content),
                        "No Internet connection!",
                        "close",
                        false)
                }else performRequest(bankaccount, 70)
            }else accountNumberInput?.error = "Please Enter Account Number"
        }

        this.bankSpinner = view.findViewById(R.id.bankspinner)
        bankSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // The hint is hidden first so that a bank with no hint never keeps the previous bank's
            // note. A non-empty bankHint is shown as "Note : " followed by the hint.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
               hintText?.visibility = View.GONE
                if(banks.size > 0){
                    val hint = banks[pos].bankHint
                    if(hint != null && hint.isNotEmpty()){
                        hintText?.text = "Note : $hint"
                        hintText?.visibility = View.VISIBLE
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {return }
        }

         // Adapter setup, the initial bank load and the add button handler all depend on the
         // application context. Without it the spinner has no adapter and the add button has no
         // listener.
         BravoApplication.applicationOrNull?.applicationContext?.let { applicationContext ->
            bankAdapter = BankSpinnerAdapter(applicationContext, banks)
            bankSpinner?.adapter = bankAdapter
            loadBanks()

            // Hides the keyboard, then sends only the account number and the selected bank code as
            // a title lookup (69). The full account is sent later from the OK button.
            addButton?.setSafeOnClickListener {
                NavigationUtils.hideKeyboard(applicationContext, it)
                val bankaccount = BankAccount()
                if (accountNumberInput != null) {
                    if(accountNumberInput?.text.toString().isNotEmpty()){
                        bankaccount.accountNumber = accountNumberInput?.text.toString()
                        if(banks.size > 0){
                            bankSpinner?.let { spinner ->
                                val position = spinner.selectedItemPosition
                                bankaccount.setBankCode(banks[position].bankBin)
                            }
                        }

                        if (!NetworkUtils.isNetworkConnected(BravoApplication.applicationOrNull)) {
                            SnackbarUtils.show(BravoApplication.applicationOrNull?.currentActivity,
                                dialog?.window?.findViewById(android.R.id.content),
                                "No Internet connection!",
                                "close",
                                false)
                        }else performRequest(bankaccount, 69)
                    }else accountNumberInput?.error = "Please Enter Account Number"
                }
            }
        }

        return view
    }

    // 68 loads the bank list, 69 looks up the account title, 70 adds the account
    override fun onDriverUpdate(event: SuccessResponse) {
        // A body that is not an ApiResponse throws a ClassCastException here, before any branch
        // runs.
        val body = event.body as ApiResponse<*>
        val type = event.code

        if(type == 68){
            val bankList = CommonUtils.deserialize(body, BankList::class.java)
            // A missing or empty list leaves the banks list unchanged; the form shows either way.
            bankList?.bankList?.let {
                if (it.size > 0) {
                    banks.clear()
                    banks.addAll(it)
                    bankAdapter?.replaceItems(banks)
                }
            }
            formLayout?.visibility = View.VISIBLE
            confirmLayout?.visibility = View.GONE
            progressBar?.visibility = View.GONE
        }else if(type == 69){
            val bankaccount = CommonUtils.deserialize(body, BankAccount::class.java)

            val accountTitle = bankaccount?.accountTitle
            // A missing or empty title sends the user back to the form with no message. A
            // non-empty title moves on to the confirm view and is shown there.
            if(accountTitle != null && accountTitle.isNotEmpty()){
                formLayout?.visibility = View.GONE
                confirmLayout?.visibility = View.VISIBLE
                progressBar?.visibility = View.GONE
                accountNameText?.text = accountTitle
            }else{
                formLayout?.visibility = View.VISIBLE
                confirmLayout?.visibility = View.GONE
                progressBar?.visibility = View.GONE
            }
        }else if(type == 70){
            // Closes this sheet and also the DialogInterface passed to setDismissCallback, if one
            // was set.
            dialog?.dismiss()
            dismissCallback?.dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
