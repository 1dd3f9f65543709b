/*
 * Shows the top-up payment methods fetched from the server and opens the next screen for the
 * chosen one. onViewCreated first attaches the adapter to `topupOptions`, then sends request code
 * 55. onDriverUpdate refills that same list in place and notifies the adapter. A tap reaches
 * onEntrySelected, which picks AddAmountFragment or FinjaInfoFragment from the method's lowercased
 * display name and shows it through navigateTo.
 */
package com.draverel.driver.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draverel.driver.R
import com.draverel.driver.ResourceIds
import com.draverel.driver.SharedPrefs as AppSession
import com.draverel.driver.adapter.PaymentMethodAdapter
import com.draverel.driver.api.ErrorResponse
import com.draverel.driver.api.SuccessResponse
import com.draverel.driver.api.model.ApiResponse as WebResponse
import com.draverel.driver.api2.ApiController
import com.draverel.driver.api2.RideCallback
import com.draverel.driver.callback.EntryListener
import com.draverel.driver.model.PaymentMethod
import com.draverel.driver.model.PaymentMethodList
import com.draverel.driver.ui.activities.SuspendAddAmountActivity
import com.draverel.driver.utils.CommonUtils
import com.draverel.driver.utils.ProgressUtils

class WalletTopupFragment : BaseFragment(), RideCallback, EntryListener {
  private var adapter: PaymentMethodAdapter? = null
  /**
   * This list is cleared and refilled rather than replaced, so the adapter built in setupRecycler
   * still sees the new entries.
   */
  private var topupOptions = ArrayList<PaymentMethod>()

  private fun setupRecycler() {
    val layoutManager = LinearLayoutManager(activity)
    requireView()?.findViewById<RecyclerView>(ResourceIds.rv_wallet_topup)?.layoutManager = layoutManager
    adapter = PaymentMethodAdapter(topupOptions, this)
    requireView()?.findViewById<RecyclerView>(ResourceIds.rv_wallet_topup)?.adapter = adapter
  }

  override fun onEntrySelected(model: PaymentMethod) {
    // A null display name, or one matching neither constant, leaves the screen unchanged.
    if(model.displayName?.toLowerCase() == PaymentMethod.simsimType) {
      navigateTo(AddAmountFragment.create())
    } else if(model.displayName?.toLowerCase() == PaymentMethod.finjaType) {
      navigateTo(FinjaInfoFragment.newInstance())
    }
  }

  private fun navigateTo(fragment: BaseFragment) {
    // With a home activity the fragment goes through showFragment(fragment, false). Otherwise the
    // host is cast to SuspendAddAmountActivity.
    if (getHomeActivity() != null) {
      getHomeActivity()?.showFragment(fragment, false)
    } else {
      (activity as SuspendAddAmountActivity).showFragment(fragment)
    }
  }

  override fun onRideEvent(event: ErrorResponse) {
    ProgressUtils.hide()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    arguments?.let {
      it.getString("param1")
      it.getString("param2")
    }
  }

  override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    // Inflate the layout for this fragment
    val v = inflater.inflate(R.layout.fragment_wallet_topup, container, false)
    bindToolbar(v)
    return v
  }

  fun bindToolbar(v: View?) {
    val leftBtn = v?.findViewById<AppCompatImageView>(R.id.leftBtn)
    val titleTxt = v?.findViewById<TextView>(R.id.titleTxt)
    titleTxt?.visibility = View.VISIBLE
    titleTxt?.text = "Choose Topup"
    leftBtn?.setSafeOnClickListener {
      activity?.onBackPressed()
    }
  }

  override fun onResume() {
    super.onResume()
    val updateWallet = AppSession.getBooleanWithDefault("verifyWallet", false)
    // When verifyWallet is true on resume, the screen backs out through the home activity.
    if (updateWallet == true) {
      getHomeActivity()?.onBackPressed()
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The recycler is set up before the request is sent, so the adapter exists when onDriverUpdate
    // notifies it.
    setupRecycler()
    fetchTopupOptions()
  }

  fun fetchTopupOptions() {
    ProgressUtils.show(activity)
    val api: ApiController? = ApiController.getInstanceWithDialog(activity!!)
    api?.dispatchRequest(null, null, 55, this)
  }
  override fun onDriverUpdate(event: SuccessResponse) {
    ProgressUtils.hide()
    // The flag is reset on every successful reply, whatever its code, before the code is checked.
    AppSession.putBoolean("verifyWallet", false)
    val response = event.body as WebResponse<*>
    if (event.code == 55) {
      val data = CommonUtils.deserialize<PaymentMethodList>(response, PaymentMethodList::class.java)
      val options = data.depositMethods
      // A reply without deposit methods keeps the current list as shown.
      if (options != null) {
        topupOptions.clear()
        topupOptions.addAll(options)
        adapter?.notifyDataSetChanged()
      }
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  companion object {
    fun create(): WalletTopupFragment {
      val fragment = WalletTopupFragment()
      fragment.setTitle("Wallet TopUp")
      val args = Bundle()
      fragment.setArguments(args)
      return fragment
    }
  }
}
