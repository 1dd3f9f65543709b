/*
 * Shows a driver's withdrawal history in a RecyclerView inside a NestedScrollView and loads
 * further pages when the user scrolls to the bottom. historyResponse acts as the page cursor: a
 * downward scroll at the bottom with page below totalPages requests page + 1 as request type 53.
 * The response is appended only if its page is greater than the stored one, and then becomes the
 * new cursor. A PagedResponse posted on EventBus replaces both the list and the cursor. The
 * fragment stays registered with EventBus from onCreate until onDestroy.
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
import com.draverel.driver.adapter.WithdrawalHistoryAdapter
import com.draverel.driver.api.ErrorResponse
import com.draverel.driver.api.SuccessResponse
import com.draverel.driver.api.model.ApiResponse
import com.draverel.driver.model.PagedResponse
import com.draverel.driver.model.Withdrawal
import com.draverel.driver.api2.ApiController
import com.draverel.driver.api2.RideCallback
import com.draverel.driver.callback.WithdrawalListener
import com.draverel.driver.utils.CommonUtils
import com.draverel.driver.utils.ProgressUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class WithdrawHistoryFragment : BaseFragment(),RideCallback, WithdrawalListener
{
    // Created in setupRecyclerView; while it is null, both update paths skip changing the list.
    private var adapter : WithdrawalHistoryAdapter? =null
    private var histories : ArrayList<Withdrawal> = ArrayList()
    // Page cursor for endless scrolling. The !! reads in the scroll listener and in onDriverUpdate
    // throw if its page or totalPages is null.
    var  historyResponse: PagedResponse?= PagedResponse()

    init {
        historyResponse= PagedResponse()
        histories= ArrayList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering in onCreate rather than onResume lets changelist events arrive even when no
        // view exists; the view?. calls and the adapter check then skip the UI work.
        if(!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this)
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle? ): View? {
        return inflater.inflate(R.layout.fragment_witdraw_history, container, false)
    }
    override fun onDestroy() {
        super.onDestroy()
        if(EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this)
        }
    }
    override fun onResume() {
        super.onResume()
        // Re-registers only if something unregistered the fragment; the check avoids EventBus's
        // exception on double registration.
        if(!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this)
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
    }
    private fun setupRecyclerView() {
        val mLayoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(ResourceIds.rvHistory)?.layoutManager=mLayoutManager
        adapter = WithdrawalHistoryAdapter(histories, this)
        requireView().findViewById<RecyclerView>(ResourceIds.rvHistory)?.adapter=(adapter)
        // With nested scrolling off, the NestedScrollView does all the scrolling, so its listener
        // below sees the real position.
        requireView().findViewById<RecyclerView>(ResourceIds.rvHistory)?.isNestedScrollingEnabled=(false)
        requireView().findViewById<NestedScrollView>(ResourceIds.scrollView)?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            val view = v!!.getChildAt(v.childCount - 1)
            if(v.getChildAt(v.childCount - 1) != null) {
                // scrollY > oldScrollY limits loading to downward movement. Repeated events at the
                // bottom can request the same page again, but onDriverUpdate drops the repeats by
                // page number.
                if (scrollY >= view.measuredHeight - v.measuredHeight && scrollY > oldScrollY) {
                    //code to fetch more data for endless scrolling
                    if (historyResponse?.page!! < historyResponse?.totalPages!!) {
                        setLoadingState(true)
                        requestHistoryPage(JSONObject().put("page", historyResponse?.page!! +1))
                    }

                }
            }
        })
    }

    fun setLoadingState(loading: Boolean ) {
    }

    override fun onWithdrawalClicked(model: Withdrawal) {
        super.onWithdrawalClicked(model)
    }
    // Errors only hide the progress dialog; nothing is shown to the user.
    override fun onRideEvent(event: ErrorResponse) {
        //Stop progress dialog whether success or failure
        ProgressUtils.hide()

    }
    override fun onDriverUpdate(event: SuccessResponse) {
        ProgressUtils.hide()
        val body = event.body as ApiResponse<*>
        when (event.code) {
            53 -> {
                val response = CommonUtils.deserialize(
                    body,
                    PagedResponse::class.java
                )
                // Only pages newer than the cursor are accepted, so stale or repeated responses
                // are ignored. The !! throws if deserialization yields null.
                if (response?.page!! > historyResponse?.page!!) {
                    this.historyResponse = response
                    // When the adapter is null, the cursor has already advanced but the items are
                    // dropped.
                    if (adapter != null) {
                        val data = response?.items
                        if(data!=null){
                            // The items are appended to the list the adapter was built with, and
                            // then handed back to it through setHistories.
                            histories.addAll(data!!)
                            adapter?.setHistories(histories)
                            // INVISIBLE keeps the hidden view's layout space, so the list and the
                            // empty layout swap in place.
                            if (histories.size > 0) {
                                view?.findViewById<RecyclerView>(ResourceIds.rvHistory)?.visibility = View.VISIBLE
                                view?.findViewById<LinearLayout>(ResourceIds.layoutEmpty)?.visibility = View.INVISIBLE

                            } else {
                                view?.findViewById<RecyclerView>(ResourceIds.rvHistory)?.visibility = View.INVISIBLE
                                view?.findViewById<LinearLayout>(ResourceIds.layoutEmpty)?.visibility = View.VISIBLE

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
    fun requestHistoryPage (request: JSONObject) {
        ProgressUtils.show(activity)
        // activity!! throws if the fragment is detached when the scroll listener fires.
        val apiController = ApiController.getInstanceWithDialog(activity!!)
        apiController?.dispatchRequest(request, null, 53, this)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changelist(withdrawals : PagedResponse)
    {
        histories =ArrayList()
        historyResponse=withdrawals
        if (adapter != null) {
            val data = withdrawals.items
            if(data!=null){
            histories.addAll(data!!)
            adapter?.setHistories(histories)
            if (histories.size > 0) {
                view?.findViewById<RecyclerView>(ResourceIds.rvHistory)?.visibility = View.VISIBLE
                view?.findViewById<LinearLayout>(ResourceIds.layoutEmpty)?.visibility = View.INVISIBLE
            } else {
                view?.findViewById<RecyclerView>(ResourceIds.rvHistory)?.visibility = View.INVISIBLE
                view?.findViewById<LinearLayout>(ResourceIds.layoutEmpty)?.visibility = View.VISIBLE
            }
                }
        }

    }
    companion object {
        @JvmStatic
        fun getInstance(): WithdrawHistoryFragment {
            return WithdrawHistoryFragment()
        }


    }




}
