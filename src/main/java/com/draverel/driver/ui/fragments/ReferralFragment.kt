/*
 * Shows the driver's referrals as a paged list, along with a referral link that a share button
 * sends as plain text. Each new view resets paging and the list, then requests the user data (code
 * 33) and page 1 of level 1 (code 76) through ApiController, with the fragment itself as
 * RideCallback. Replies come back to onDriverUpdate by code: 76 appends the page's slots and takes
 * totalPages from the group's index, and 33 writes the link into tv_referral_link; a failed 76
 * arrives in onRideEvent. Scrolling to the list's end asks for the next page.
 */
package com.draverel.driver.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.adapter.ReferralAdapter
import com.draverel.driver.api2.ApiController
import com.draverel.driver.api2.RideCallback
import com.draverel.driver.api.ErrorResponse
import com.draverel.driver.api.SuccessResponse
import com.draverel.driver.api.model.ApiResponse as WebResponse
import com.draverel.driver.user.UserSession
import com.draverel.driver.breakdown.Slot as DocsBean
import com.draverel.driver.breakdown.SlotGroup
import com.draverel.driver.utils.CommonUtils
import com.draverel.driver.utils.MessageHelper
import com.draverel.driver.utils.ProgressUtils
import org.json.JSONObject

class ReferralFragment : BaseFragment(), RideCallback {
    private var referralAdapter: ReferralAdapter? = null
    private var isRefreshing = false
    /**
     * This same list object is given to ReferralAdapter, so clearing or appending here changes
     * what the adapter holds even before replaceData is called.
     */
    var referrals: ArrayList<DocsBean> = ArrayList()
        private set
    /**
     * Last page number requested; the scroll listener moves it up by one.
     */
    var page = 1
    /**
     * Taken from SlotGroup.index of the latest non-empty page, and stays 1 until such a page
     * arrives.
     */
    var totalPages: Int? = 1
        private set

    /**
     * Only code 76 is deserialized, after the progress indicator is hidden; any other code gives
     * an empty SlotGroup.
     */
    private fun parseReferralResponse(event: SuccessResponse): SlotGroup {
        return when (event.code) {
            76 -> {
                ProgressUtils.hide()
                val response = event.body as WebResponse<*>
                CommonUtils.deserialize(response, SlotGroup::class.java)
            }

            else -> SlotGroup()
        }
    }

    // Request 76 loads one page of referrals
    fun fetchReferralPage(page: String, level: String) {
        //{"level":"1","page":"1"}
        val data = JSONObject()
        data.put("page", page)
        data.put("level", level)
        // Nothing is shown or sent when there is no app instance or current activity.
        BravoApplication.getAppInstance()?.getCurrentActivity()?.let {
            ProgressUtils.show(
                it
            )
            // The reply reaches this fragment's onDriverUpdate or onRideEvent under code 76.
            ApiController.getInstanceOrNull(it)?.dispatchRequest(data, null, 76, this)
        }
    }

    // Request 33 loads the user data holding the referral link
    fun fetchReferralInfo() {
        BravoApplication.getAppInstance()?.getCurrentActivity()?.let {
            ProgressUtils.show(
                it
            )
            ApiController.getInstanceOrNull(it)?.dispatchRequest(null, null, 33, this)
        }
    }

    /**
     * Loads the referral link and page 1 again; the first non-empty page replaces the list.
     */
    fun refresh() {
        // onDriverUpdate reads this flag on the next non-empty 76 reply and clears it along with
        // the old list; a failed 76 clears it in onRideEvent.
        isRefreshing = true
        fetchReferralInfo()
        fetchReferralPage("1", "1")
    }

    override fun onRideEvent(event: ErrorResponse) {
        // Only a failed page request is handled here; errors for other codes are ignored.
        when (event.code) {
            76 -> {
                ProgressUtils.hide()
                isRefreshing = false
                MessageHelper.showToast("Something went wrong! Please try later.")
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments
    }

    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_referral, container, false)
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mLayoutManager: LinearLayoutManager = LinearLayoutManager(activity)
        // The adapter is made over referrals before the list is cleared below, so both share the
        // emptied list.
        referralAdapter = ReferralAdapter(referrals)
        requireView().findViewById<RecyclerView>(R.id.rv_referrals)
            .setLayoutManager(LinearLayoutManager(activity))
        requireView().findViewById<RecyclerView>(R.id.rv_referrals)
            .setAdapter(referralAdapter)
        // Paging restarts on each new view, and so does the list, which page 1 fills again.
        page = 1
        totalPages = 1
        referrals.clear()
        // The link is read from tv_referral_link at click time, so it holds whatever the last code
        // 33 reply wrote there.
        setSafeOnClickListener(requireView().findViewById<ImageView>(R.id.btn_share)) {
            val sharingIntent = Intent()
            sharingIntent.setAction(Intent.ACTION_SEND)
            sharingIntent.putExtra(
                Intent.EXTRA_TEXT,
                "Example Driver referral link" + "\nA project of Example Labs\n" + this@ReferralFragment.view?.findViewById<TextView>(
                    R.id.tv_referral_link
                )?.text
            )
            sharingIntent.setType("text/plain")
            val ourIntent = Intent.createChooser(sharingIntent, null)
            startActivity(ourIntent)
        }
        fetchReferralInfo()
        fetchReferralPage(page.toString(), "1")
        requireView().findViewById<RecyclerView>(R.id.rv_referrals).addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(
                    recyclerView: RecyclerView, scrollState: Int
                ) {
                    super.onScrollStateChanged(recyclerView, scrollState)
                    // Load the next page once the list is scrolled to its end
                    if (!recyclerView.canScrollVertically(1) && scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Trace with totalPages 3: at page 1, reaching the end bumps page to 2,
                        // and since 2 <= 3 page 2 is requested; at page 3 it bumps to 4 and no
                        // request goes out. With totalPages 1, page stays at 1.
                        if (totalPages!! > 1) page++
                        if (page <= totalPages!! && !referrals.isEmpty()) fetchReferralPage(
                            page.toString(),
                            "1"
                        )
                    }
                }
            })
    }

    override fun onDriverUpdate(event: SuccessResponse) {
        when (event.code) {
            76 -> {
                // parseReferralResponse also hides the progress indicator that fetchReferralPage
                // showed.
                val slotGroup: SlotGroup = parseReferralResponse(event)
                val newSlot = slotGroup.slots
                // An empty page leaves the list, page and totalPages unchanged, and it does not
                // end a refresh.
                if (newSlot?.isNotEmpty()!!) {
                    // During a refresh the old entries go only once a new non-empty page is in
                    // hand, so a failed or empty reload keeps the current list on screen.
                    if (isRefreshing) {
                        isRefreshing = false
                        referrals.clear()
                        page = 1
                    }
                    totalPages = slotGroup.index
                    referrals.addAll(newSlot as ArrayList<DocsBean>)
                    referralAdapter?.replaceData(referrals)
                }
            }

            33 -> {
                val response = event.body as WebResponse<*>
                val userSession: UserSession? = CommonUtils.deserialize(
                    response,
                    UserSession::class.java
                )
                // view is null once the fragment's view is destroyed, and in that case the link is
                // dropped.
                val refLinkTextView =
                    view?.findViewById<TextView>(R.id.tv_referral_link)
                if (refLinkTextView != null) refLinkTextView.setText(userSession?.userInfo?.referralLink)
            }
        }
    }

    public override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): ReferralFragment {
            val fragment = ReferralFragment()
            // The title is null when there is no app instance.
            fragment.setTitle(BravoApplication.getAppInstance()?.getString(R.string.referrals_title))
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
