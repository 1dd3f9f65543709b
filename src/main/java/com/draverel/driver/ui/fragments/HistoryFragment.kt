/*
 * Shows one calendar day of a driver's ride history with that day's summary figures, and loads the
 * rides page by page. A horizontal calendar picks the date and asks for its rides. Scrolling the
 * nested scroll view to its bottom asks for the next page of the same date. requestHistory sends
 * every request through ApiController with request code 23, and the reply comes back to
 * onDriverUpdate or onRideEvent. Those callbacks hide the progress dialog and update the list, the
 * empty view and the stats. pagination holds the last accepted page and decides whether a reply
 * replaces historyItems, extends it or is dropped.
 */
package com.draverel.driver.ui.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.adapter.HistoryAdapter
import com.draverel.driver.api2.ApiController
import com.draverel.driver.api2.RideCallback
import com.draverel.driver.callback.RideClickListener
import com.draverel.driver.api.ErrorResponse
import com.draverel.driver.api.SuccessResponse
import com.draverel.driver.api.model.ApiResponse as WebResponse
import com.draverel.driver.g.ride.Ride
import com.draverel.driver.api.stats.PagedRides
import com.draverel.driver.api.stats.StatsDetail
import com.draverel.driver.api.stats.StatsRequest
import com.draverel.driver.api.stats.StatsResponse
import com.draverel.driver.utils.CommonUtils
import com.draverel.driver.utils.ProgressUtils
import com.draverel.driver.utils.SnackbarUtils
import com.google.gson.Gson
import devs.mulham.horizontalcalendar.HorizontalCalendarView
import devs.mulham.horizontalcalendar.HorizontalCalendar
import java.util.Calendar
import java.util.TimeZone
import org.json.JSONObject

class HistoryFragment : BaseFragment(), RideClickListener, RideCallback {

    /**
     * onPause sets this true and onDetach sets it false. setupCalendar reads it to choose between
     * selecting today and recentering on selectedPosition.
     */
    private var isPaused: Boolean = false;
    var previousDate : String = ""
    /**
     * The yyyy-MM-dd date of the last selection. The scroll listener reuses it, so next-page
     * requests stay on the same day.
     */
    var currentDate : String = ""
    /**
     * The rows shown by the adapter. Later pages are appended to it, and a page-1 reply swaps in a
     * new list.
     */
    private var historyItems : ArrayList<Ride> = ArrayList()

    private var adapter: HistoryAdapter? = null

    /**
     * The last accepted page of rides. Its page and totalPages gate scroll loading, and each
     * reply's page is compared with its page. The !! reads throw if either value is null.
     */
    var pagination : PagedRides? = PagedRides()
        private set
    /**
     * Stats from the latest reply, kept so onViewCreated can redraw them when the view is
     * recreated.
     */
    private var summary : StatsDetail? = StatsDetail()
    /**
     * Calendar position of the last chosen date, used to recenter after a pause. It stays -1 until
     * a date is chosen.
     */
    var selectedPosition = -1
    /**
     * Builds the date strip and wires date selection to requestHistory. It runs on every
     * onViewCreated, so it also restores the strip after a pause.
     */
    private fun setupCalendar() {
        Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        val startDate = Calendar.getInstance()
        startDate.add(Calendar.MONTH, -1)
        val endDate = Calendar.getInstance()
        endDate.add(Calendar.MONTH, 1)
        // The current instant viewed in UTC, used as the initial selection.
        val universal = Calendar.getInstance()
        universal.timeZone = TimeZone.getTimeZone("UTC")

        // The strip covers one month before to one month after now, with five dates visible at a
        // time.
        val horizontalCalendar = HorizontalCalendar.Builder(activity, R.id.calendarView)
            .range(startDate, endDate)
            .datesNumberOnScreen(5).build()


        horizontalCalendar.setCalendarListener(object : devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener() {
            override fun onDateSelected(date: Calendar?, position: Int) {
                // The reply's page number, not these dates, tells onDriverUpdate to replace or
                // append.
                previousDate = currentDate
                selectedPosition = position
                // The library's Calendar is formatted as yyyy-MM-dd, the form StatsRequest
                // receives.
                val selectedDateStr : String = DateFormat.format("yyyy-MM-dd", date).toString()
                val dat = JSONObject()
                currentDate = selectedDateStr
                dat.put("date",selectedDateStr)
                // This request carries no page number, unlike the scroll listener's request, which
                // passes the next page.
                this@HistoryFragment.requestHistory(StatsRequest(selectedDateStr).toJson())
            }

            override fun onDateLongClicked(date: Calendar?, position: Int): Boolean {

                return super.onDateLongClicked(date, position)
            }


            override fun onCalendarScroll(calendarView: HorizontalCalendarView?, dx: Int, dy: Int) {

                super.onCalendarScroll(calendarView, dx, dy)
            }
        })
        // On a first setup it selects the current date. After onPause it recenters on the last
        // chosen position, since isPaused stays true until onDetach.
        if(isPaused==false) {
            horizontalCalendar.selectDate(universal, false)
        }else{
            horizontalCalendar.selectDate(null, true)
            horizontalCalendar.centerCalendarToPosition(selectedPosition)
        }
        horizontalCalendar.refresh()
    }



    /**
     * Attaches a vertical layout manager and an adapter over historyItems, then adds
     * bottom-of-scroll paging.
     */
    private fun setupRecyclerView(){
        val ridesView = requireView().findViewById<RecyclerView>(R.id.listView)
        if (ridesView != null) {
            ridesView.setLayoutManager(LinearLayoutManager(activity!!))
        }

        if (context != null) {
            // The adapter gets historyItems and this fragment as its click listener. Page-1
            // replies assign a new list, so onDriverUpdate passes the current list through
            // replaceHistories each time.
            adapter = HistoryAdapter(historyItems, this)
            val ridesView2 = requireView().findViewById<RecyclerView>(R.id.listView)
            if (ridesView2 != null) {
                ridesView2.setAdapter(adapter)
            }
            val nestedSV = requireView().findViewById<NestedScrollView>(R.id.nestedSV)
            if (nestedSV != null) {
                nestedSV.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
                    override fun onScrollChange(v: NestedScrollView,
                                                scrollX: Int,
                                                scrollY: Int,
                                                oldScrollX: Int,
                                                oldScrollY: Int) {
                        // on scroll change we are checking when users scroll as bottom.
                        if (v.getChildAt(v.childCount - 1) != null) {
                            // The last child's height minus the viewport height is the largest
                            // scroll offset. Example: a 2400 px child in a 1600 px view triggers
                            // at scrollY 800 or more, and only while scrolling down.
                            if ((scrollY >= (v.getChildAt(v.childCount - 1).measuredHeight - v.measuredHeight)) &&
                                scrollY > oldScrollY) {
                                // load the next page while more pages remain
                                if (pagination?.page!! < pagination?.totalPages!!) {
                                    setLoading(true)
                                    val newPage = pagination?.page!!+1
                                    val dat = JSONObject();
                                    dat.put("page", newPage )
                                    dat.put("date",currentDate)
                                    this@HistoryFragment.requestHistory(StatsRequest(currentDate,newPage).toJson())
                                }
                            }
                        }
                    }
                })
            }
        }
    }

    fun setLoading(loading: Boolean){

    }

    /**
     * Shows a progress dialog on the application's current activity and sends params with this
     * fragment as callback. It does nothing when the application or its current activity is null.
     */
    fun requestHistory(params : JSONObject) {
        val app = BravoApplication.instance
        if (app != null) {
            val activity = app.getCurrentActivity()
            if (activity != null) {
                ProgressUtils.show(activity)
                val controller = ApiController.getInstanceWithDialog(activity)
                // 23 is the request code of the ride history call
                controller?.dispatchRequest(
                    params, null,
                    23, this
                )
            }
        }
    }

    /**
     * Shows the list or the empty view depending on whether historyItems has rows. onDriverUpdate
     * calls it before new rows are added, so it reflects the previous contents until the page
     * branches set visibility again.
     */
    fun updateEmptyState() {
        if (historyItems!!.size > 0) {
            val list = view?.findViewById<RecyclerView>(R.id.listView)
            if (list != null) {
                list.setVisibility(View.VISIBLE)
            }
            val empty = view?.findViewById<LinearLayout>(R.id.empty)
            if (empty != null) {
                empty.setVisibility(View.GONE)
            }
        } else {
            val list = view?.findViewById<RecyclerView>(R.id.listView)
            if (list != null) {
                list.setVisibility(View.GONE)
            }
            val empty = view?.findViewById<LinearLayout>(R.id.empty)
            if (empty != null) {
                empty.setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Error path: hides the progress dialog, shows the list or empty view for the rows already
     * held, and shows the message in a snackbar with a close action.
     */
    override fun onRideEvent(event: ErrorResponse) {
        ProgressUtils.hide()
        updateEmptyState()
        SnackbarUtils.show(activity, view, event.message, "close",false)
    }

    /**
     * Opens the ride detail screen with the ride passed as Gson JSON. Does nothing while
     * homeActivity is null.
     */
    override fun onRideClicked(model: Ride) {
        val activity = homeActivity
        val gson = Gson()
        if (activity != null) {
            activity.showFragment(RideHistoryDetailFragment.newInstance(gson.toJson(model)),false)
        }
    }

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {

        }
    }

    /**
     * Only inflates the layout. Views are looked up in onViewCreated, once requireView is valid.
     */
    override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?,savedInstanceState : Bundle?): View? {

        return inflater.inflate(R.layout.fragment_history, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        isPaused=false
    }

    override fun onPause() {
        super.onPause()
        isPaused=true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * setupRecyclerView runs before setupCalendar, so the adapter exists when the first reply
     * arrives. onDriverUpdate skips rows while adapter is null.
     */
    override fun onViewCreated(view : View,savedInstanceState : Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView();
        setupCalendar();

        // Redraws the stats kept from the last reply: completed rides, total earnings with " PKR"
        // appended, and online hours. A missing ride count or hours value shows as an empty
        // string.
        if(summary!=null) {
            if (summary?.ride != null) {
                val rides = requireView().findViewById<TextView>(R.id.ridesNumbers)
                if (rides != null) {
                    val rideTxt = summary?.ride?.current?.completed?.toString() ?: ""
                    rides.setText(rideTxt)
                }
            }

            if (summary?.earning != null) {
                val earning = requireView().findViewById<TextView>(R.id.earningNumbers)
                if (earning != null) {
                    val earnings = "" + summary?.earning?.current?.totalEarning + " PKR"
                    earning.setText(earnings)
                }
            }
            if (summary?.onlineHours != null) {
                val online = requireView().findViewById<TextView>(R.id.hourNumbers)
                if (online != null) {
                    val onlineHrs = summary?.onlineHours ?: ""
                    online.setText(onlineHrs)
                }
            }
        }
    }

    /**
     * Handles replies with request code 23 only. The progress dialog is hidden one second later on
     * the main looper whatever the code. The body is deserialized into StatsResponse, and a null
     * result leaves the screen unchanged.
     */
    override fun onDriverUpdate(event: SuccessResponse) {
        val loader = java.lang.Runnable { ProgressUtils.hide() }
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(loader, 1000)
        val resp = event.body as WebResponse<*>
        if (event.code == 23) {
            val histories : StatsResponse? = CommonUtils.deserialize(
                resp,
                StatsResponse::class.java
            )
            if (histories != null) {
                updateEmptyState()
                // setup summary

                if (histories.stats != null) {
                    // Stored so a recreated view can show the same figures in onViewCreated.
                    summary = histories.stats
                    if (histories.stats?.ride != null) {
                        val rides = view?.findViewById<TextView>(R.id.ridesNumbers)
                        if (rides != null) {
                            val rideTxt = histories.stats?.ride?.current?.completed?.toString() ?: ""
                            rides.setText(rideTxt)
                        }
                    }

                    if (histories.stats?.earning != null) {
                        val earning = view?.findViewById<TextView>(R.id.earningNumbers)
                        if (earning != null) {
                            val earnings = "" + histories.stats?.earning?.current?.totalEarning + " PKR"
                            earning.setText(earnings)
                        }
                    }
                    if (histories.stats?.onlineHours != null) {
                        val online = view?.findViewById<TextView>(R.id.hourNumbers)
                        if (online != null) {
                            val onlineHrs = histories.stats?.onlineHours ?: ""
                            online.setText(onlineHrs)
                        }
                    }
                }

                if(histories.rides!=null){
                    // A response page above the held page is the next page for the same date and
                    // is appended. A page 1 (a date chosen) replaces the list; any other page is a
                    // repeated reply and is ignored. Example: held page 3, date switched, page 1
                    // replaces the list, page 2 is appended, a second reply for page 2 is ignored.
                    if(histories.rides?.page!!>pagination?.page!!) {
                        // The reply becomes the held page before its docs are read, so the next
                        // scroll asks for the page after it.
                        pagination = histories.rides
                        if (adapter != null && histories.rides?.docs!=null) {
                            pagination?.docs?.let {
                                // The new page's rows are appended to the existing ones, and the
                                // whole list is handed to the adapter below.
                                historyItems!!.addAll(it)
                                if (historyItems!!.size > 0) {
                                    val list = view?.findViewById<RecyclerView>(R.id.listView)
                                    if (list != null) {
                                        list.setVisibility(View.VISIBLE)
                                    }
                                    val empty = view?.findViewById<LinearLayout>(R.id.empty)
                                    if (empty != null) {
                                        empty.setVisibility(View.INVISIBLE)
                                    }
                                } else {
                                    val list = view?.findViewById<RecyclerView>(R.id.listView)
                                    if (list != null) {
                                        list.setVisibility(View.INVISIBLE)
                                    }
                                    val empty = view?.findViewById<LinearLayout>(R.id.empty)
                                    if (empty != null) {
                                        empty.setVisibility(View.VISIBLE)
                                    }
                                }
                                adapter?.replaceHistories(historyItems)
                            }
                        }
                    }else if(histories.rides?.page == 1){
                        // A page-1 reply also resets pagination, so a date switch restarts paging
                        // from this page.
                        pagination = histories.rides
                        if (adapter != null) {
                            pagination?.docs?.let {
                                // A fresh list drops the previous date's rows before the new page
                                // is added.
                                historyItems = ArrayList()
                                historyItems!!.addAll(it)
                                if (historyItems!!.size > 0) {
                                    val list = view?.findViewById<RecyclerView>(R.id.listView)
                                    if (list != null) {
                                        list.setVisibility(View.VISIBLE)
                                    }
                                    val empty = view?.findViewById<LinearLayout>(R.id.empty)
                                    if (empty != null) {
                                        empty.setVisibility(View.INVISIBLE)
                                    }
                                } else {
                                    val list = view?.findViewById<RecyclerView>(R.id.listView)
                                    if (list != null) {
                                        list.setVisibility(View.INVISIBLE)
                                    }
                                    val empty = view?.findViewById<LinearLayout>(R.id.empty)
                                    if (empty != null) {
                                        empty.setVisibility(View.VISIBLE)
                                    }
                                }
                                adapter?.replaceHistories(historyItems)
                            }
                        }

                    }
                }


            }
        }
    }

    companion object {
        /**
         * Creates the fragment with its title taken from the history string resource and an empty
         * arguments bundle.
         */
        fun newInstance() : HistoryFragment {
            val fragment = HistoryFragment()
            fragment.setTitle(BravoApplication.instance?.getString(R.string.history))
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
