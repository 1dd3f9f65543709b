/*
 * Shows the driver's deposit transactions in a scrolling list. The list is first filled from a
 * Wallet posted on EventBus, then extended one page at a time as the user scrolls to the bottom.
 * `changelist` swaps in the wallet's deposits and reposts the wallet's withdrawals on the same
 * bus. The scroll listener asks `fetchPage` for `history.page + 1`, and the result comes back
 * through `onDriverUpdate` under request code 54, where pages are appended to `items`. `history`
 * holds the current page number and page count that the next request depends on.
 */
package com.draverel.driver.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draverel.driver.R
import com.draverel.driver.ResourceIds
import com.draverel.driver.adapter.TransactionHistoryAdapter
import com.draverel.driver.api2.ApiController
import com.draverel.driver.api2.RideCallback
import com.draverel.driver.callback.ModelListener
import com.draverel.driver.api.ErrorResponse
import com.draverel.driver.api.SuccessResponse
import com.draverel.driver.api.model.ApiResponse
import com.draverel.driver.model.PagedTransactions
import com.draverel.driver.model.Transaction
import com.draverel.driver.model.Wallet
import com.draverel.driver.utils.CommonUtils
import com.draverel.driver.utils.ProgressUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Acts as the API callback (RideCallback) and as the row listener handed to the adapter.
 */
class DepositHistoryFragment : BaseFragment(), RideCallback, ModelListener {
    /**
     * Holds the latest page metadata; the scroll check and `onDriverUpdate` dereference `page` and
     * `totalPages` with `!!`, so both must be set once scrolling or a response occurs.
     */
    var history: PagedTransactions? = PagedTransactions()
    private var adapter: TransactionHistoryAdapter? = null
    /**
     * Rows shown by the adapter; `changelist` replaces this list, while paged responses append to
     * it.
     */
    private var items: ArrayList<Transaction> = ArrayList()

    /**
     * Shows the list and hides the empty-state layout until data decides otherwise.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        requireView().findViewById<RecyclerView>(ResourceIds.rv_deposit)?.setVisibility(View.VISIBLE)
        requireView().findViewById<LinearLayout>(ResourceIds.ll_no_deposit)
            ?.setVisibility(View.INVISIBLE)
    }

    private fun setupRecyclerView() {
        val layout = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(ResourceIds.rv_deposit).setLayoutManager(layout)
        adapter = TransactionHistoryAdapter(items, this)
        requireView().findViewById<RecyclerView>(ResourceIds.rv_deposit).setAdapter(adapter)
        requireView().findViewById<NestedScrollView>(ResourceIds.nsv_deposit)
            .setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, oldScrollY ->
                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    // Distance the content can scroll, e.g. a 2000px child in an 800px view gives
                    // 1200, so `scrollY` 1200 means the bottom.
                    val diff = v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()
                    // Load the next page once the bottom is reached while scrolling down
                    if (scrollY >= diff && scrollY > oldScrollY) {
                        // Requests only while pages remain, e.g. page 2 of 3 asks for page 3, but
                        // page 3 of 3 does nothing.
                        if (history?.page!! < history?.totalPages!!) {
                            setLoading(true)
                            val obj = JSONObject().put("page", history?.page!! + 1)
                            fetchPage(obj)
                        }
                    }
                }
            })
    }

    fun setLoading(loading: Boolean) {
    }

    override fun onModelSelected(model: Transaction) {
        super.onModelSelected(model)
    }

    /**
     * Shows progress before dispatching; code 54 tags the request so `onDriverUpdate` can
     * recognise its response.
     */
    fun fetchPage(request: JSONObject) {
        ProgressUtils.show(activity)
        val instance = ApiController.getInstanceWithDialog(
            activity!!
        ) ?: return
        instance.dispatchRequest(request, null, 54, this)
    }

    /**
     * Runs on the main thread because it changes view visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changelist(wallet: Wallet) {
        // A fresh list makes the wallet's deposits replace earlier rows instead of adding to them.
        items = java.util.ArrayList()
        history = wallet.deposits
        if (adapter != null) {
            val docs = history?.docs
            if (docs != null) {
                items.addAll(docs)
                adapter?.replaceHistories(items)
                if (items.size > 0) {
                    view?.findViewById<RecyclerView>(ResourceIds.rv_deposit)?.setVisibility(View.VISIBLE)
                    view?.findViewById<LinearLayout>(ResourceIds.ll_no_deposit)
                        ?.setVisibility(View.INVISIBLE)
                } else {
                    view?.findViewById<RecyclerView>(ResourceIds.rv_deposit)
                        ?.setVisibility(View.INVISIBLE)
                    view?.findViewById<LinearLayout>(ResourceIds.ll_no_deposit)
                        ?.setVisibility(View.VISIBLE)
                }
            }
        }
        // Posted whether or not the adapter exists, so the withdrawals are forwarded on every
        // wallet event.
        EventBus.getDefault().post(wallet.withdrawals)
    }

    /**
     * On error only the progress indicator is hidden; the list and `history` stay as they were.
     */
    override fun onRideEvent(error: ErrorResponse) {
        ProgressUtils.hide()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration happens in both `onCreate` and `onResume`, so the check avoids registering
        // the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_deposit_history, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The only unregistration, so events can arrive after the view is gone; the `view?.`
        // lookups then do nothing.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onResume() {
        super.onResume()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDriverUpdate(success: SuccessResponse) {
        ProgressUtils.hide()
        val body = success.body as ApiResponse<*>
        when (success.code) {
            54 -> {
                val historyResponse = CommonUtils.deserialize<PagedTransactions>(
                    body,
                    PagedTransactions::class.java
                )
                // Accepts only a newer page, e.g. with `history.page` at 2 a repeated page 2 is
                // ignored and page 3 is appended.
                if (historyResponse?.page!! > history?.page!!) {
                    history = historyResponse
                    if (adapter != null) {
                        val docs = historyResponse?.docs
                        if (docs != null) {
                            items.addAll(docs)
                            adapter?.replaceHistories(items)
                            if (items.size > 0) {
                                view?.findViewById<RecyclerView>(ResourceIds.rv_deposit)
                                    ?.setVisibility(View.VISIBLE)
                                view?.findViewById<LinearLayout>(ResourceIds.ll_no_deposit)
                                    ?.setVisibility(View.INVISIBLE)
                            } else {
                                view?.findViewById<RecyclerView>(ResourceIds.rv_deposit)
                                    ?.setVisibility(View.INVISIBLE)
                                view?.findViewById<LinearLayout>(ResourceIds.ll_no_deposit)
                                    ?.setVisibility(View.VISIBLE)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Builds the fragment with no arguments.
     */
    companion object {
        @JvmStatic
        fun newInstance(): DepositHistoryFragment {
            return DepositHistoryFragment()
        }
    }
}
