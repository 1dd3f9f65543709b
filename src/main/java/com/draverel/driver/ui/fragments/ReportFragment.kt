/*
 * Loads a driver's earnings report, either for a fixed period or for a range picked by the user,
 * and shows it in stat cards. The type argument read in onCreate picks the path. The custom type
 * links both date fields to one shared date-time picker, and the generate button validates the
 * range before sending it. Any other type except "-1" turns off picking and sends at once, with
 * the range set by applyRangeType. submitReport sends the EarningsRange payload as request 44 with
 * this fragment as the callback. onDriverUpdate then fills the cards or shows the no-result area,
 * and onRideEvent shows the error.
 */
package com.draverel.driver.ui.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.draverel.driver.R
import com.draverel.driver.ResourceIds
import com.draverel.driver.api2.ApiController
import com.draverel.driver.api2.RideCallback
import com.draverel.driver.api.ErrorResponse
import com.draverel.driver.api.SuccessResponse
import com.draverel.driver.earnings.EarningsRange
import com.draverel.driver.earnings.EarningsSummary
import com.draverel.driver.api.model.ApiResponse as WebResponse
import com.draverel.driver.utils.CommonUtils
import com.draverel.driver.utils.MessageHelper
import com.draverel.driver.utils.NavigationUtils
import com.draverel.driver.utils.ProgressUtils
import com.draverel.driver.utils.SnackbarUtils
import com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

class ReportFragment : BaseFragment(), RideCallback {
    /**
     * One picker serves both date fields, so each field sets its own button listener just before
     * showing it, and the result goes to the field clicked last.
     */
    private var dateTimeDialog: SwitchDateTimeDialogFragment? = null
    private lateinit var generateButton: Button
    private lateinit var endDateView: TextView
    private lateinit var startDateView: TextView
    private lateinit var noResultView: TextView

    private val dialogTag = "TAG_DATETIME_FRAGMENT"
    private val logTag = "Sample"

    /**
     * Holds the range sent to the server, with start and end as strings of whole seconds since the
     * epoch; configureView replaces it with a fresh instance on every view creation.
     */
    private var reportPayload:EarningsRange? = EarningsRange()
    private var summaryData: EarningsSummary? = EarningsSummary()

    private var dateFormat: SimpleDateFormat? =null
    /**
     * Stays "-1" only when the fragment has no arguments, and configureView then sends no request.
     */
    private var reportType = "-1"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle: Bundle? = getArguments()
        if (bundle != null) {
            // A missing "type" entry gives a null, and toString turns it into the text "null",
            // which configureView treats as a fixed range.
            reportType = bundle.getString("type").toString()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_reporting, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        generateButton = view.findViewById(R.id.btn_genrate)
        noResultView = view.findViewById(R.id.tv_no_result_found)
        endDateView = view.findViewById(R.id.tv_endDate)
        startDateView = view.findViewById(R.id.tv_startDate)

        initDialog()
        // Set before any date can be picked, because the positive-button handlers and
        // onDriverUpdate format through it, giving the month abbreviation, day, year and a 12-hour
        // time with an AM/PM marker.
        dateFormat =  SimpleDateFormat("MMM dd, yyyy - hh:mm a", Locale.getDefault())

        // configureView calls this again for the custom type, which only re-assigns the same three
        // listeners.
        initClickListeners()

        // Both the no-result area and the report card stay hidden until a response or an error
        // arrives.
        val msgArea =  view.findViewById<LinearLayout>(ResourceIds.noResultLayout)
        msgArea?.visibility = View.GONE

        val detailsArea =  view.findViewById<CardView>(ResourceIds.reportCard)
        detailsArea?.visibility = View.GONE

        // Runs last because a fixed range submits at once, and the views and the date format must
        // be ready by then.
        configureView()
    }

    fun initDialog() {
        if (dateTimeDialog == null) {
            dateTimeDialog = SwitchDateTimeDialogFragment.newInstance(
                getString(R.string.label_datetime_dialog),
                getString(android.R.string.ok),
                getString(android.R.string.cancel)
            )


        }

        // On a later view creation for this instance, an attached dialog is kept as is.
        // Otherwise the one under dialogTag, if any, takes its place, and either is configured
        // below, the first one created included.
        if (dateTimeDialog!!.isAdded) {
            return
        }

        // After recreation, the dialog that the fragment manager still holds under dialogTag is
        // found here, so the settings below reach the instance that is really on screen.
        dateTimeDialog = activity?.supportFragmentManager?.findFragmentByTag(dialogTag) as? SwitchDateTimeDialogFragment ?: dateTimeDialog
        dateTimeDialog?.setTimeZone(TimeZone.getDefault())
        dateTimeDialog?.set24HoursMode(false)
        dateTimeDialog?.setHighlightAMPMSelection(false)

        // These wide bounds are overridden each time showDialog runs.
        dateTimeDialog?.setMinimumDateTime(GregorianCalendar(2019, Calendar.JANUARY, 1).time)
        dateTimeDialog?.setMaximumDateTime(GregorianCalendar(2029, Calendar.DECEMBER, 31).time)

        // Define new day and month format
        try {
            // If the library rejects this format, it is logged and the other settings already
            // applied stay in effect.
            dateTimeDialog?.setSimpleDateMonthAndDayFormat(SimpleDateFormat("MMMM dd yyyy", Locale.getDefault()))
        } catch (e: SwitchDateTimeDialogFragment.SimpleDateMonthAndDayFormatException) {
            e.message?.let { Log.e(logTag, it) }
        }
    }


    fun showDialog() {
        // Without a host activity there is no fragment manager to show the dialog in, so the click
        // does nothing.
        if (activity == null) return

        dateTimeDialog?.startAtCalendarView()

        dateTimeDialog?.setDefaultDateTime(GregorianCalendar(
            Calendar.getInstance().get(Calendar.YEAR),
            Calendar.getInstance().get(Calendar.MONTH),
            Calendar.getInstance().get(Calendar.DATE),
            Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
            Calendar.getInstance().get(Calendar.MINUTE)
        ).time)

        val calendar = Calendar.getInstance()

        // Replaces the default set just above; both are the current time, read once per field
        // there and once here.
        dateTimeDialog?.setDefaultDateTime(calendar.time)
        // Limits picking to the window from NavigationUtils.dateBefore(60) to dateAfter(1),
        // replacing the bounds from initDialog.
        dateTimeDialog?.setMinimumDateTime(NavigationUtils.dateBefore(60))
        dateTimeDialog?.setMaximumDateTime(NavigationUtils.dateAfter(1))

        // The activity was checked above, so this only fails if the activity has no fragment
        // manager.
        dateTimeDialog?.show(activity?.supportFragmentManager!!, dialogTag)
    }

    fun initClickListeners() {
        startDateView.setSafeOnClickListener {
            dateTimeDialog?.setOnButtonClickListener(object : SwitchDateTimeDialogFragment.OnButtonWithNeutralClickListener {
                override fun onPositiveButtonClick(date: Date) {
                    // Converts milliseconds to whole seconds by integer division, for example
                    // 1700000123456 ms becomes "1700000123".
                    reportPayload?.startUnix = (date.time/1000).toString()

                    startDateView.text = dateFormat?.format(date)
                }
                override fun onNegativeButtonClick(date: Date) {
                    // Clearing the payload field as well as the text makes validateDateRange
                    // refuse the range until a new start is picked.
                    startDateView?.text = ""
                    reportPayload?.startUnix = null
                }

                override fun onNeutralButtonClick(date: Date) {
                    // Do nothing
                }
            })
            showDialog()
        }

        endDateView.setSafeOnClickListener {
            dateTimeDialog?.setOnButtonClickListener(object : SwitchDateTimeDialogFragment.OnButtonWithNeutralClickListener {
                override fun onPositiveButtonClick(date: Date) {
                    reportPayload?.endUnix = (date.time/1000).toString()

                    endDateView.text = dateFormat?.format(date)
                }

                override fun onNegativeButtonClick(date: Date) {
                    endDateView?.text = ""
                    reportPayload?.endUnix = null
                }

                override fun onNeutralButtonClick(date: Date) {
                    // Do nothing
                }
            })
            showDialog()
        }

        generateButton.setSafeOnClickListener {
            // false asks validateDateRange for the full check of both dates and their order.
            submitReport(false)
        }
    }

    fun configureView(){
        // A new payload drops any dates picked on an earlier view of this instance.
        reportPayload =  EarningsRange()

        if(reportType != "-1"){
            if(reportType == EarningsSummary.PERIOD_CUSTOM){
                initClickListeners()
                generateButton.visibility =  View.VISIBLE
            } else {
                // Fixed ranges: date picking and manual generation are disabled
                startDateView.setSafeOnClickListener { }
                endDateView.setSafeOnClickListener { }
                generateButton.setSafeOnClickListener { }


                startDateView.visibility = View.INVISIBLE
                val detailsArea =  view?.findViewById<CardView>(ResourceIds.statsCard)
                detailsArea?.visibility = View.INVISIBLE
                endDateView.visibility = View.INVISIBLE
                generateButton.visibility =  View.GONE
                noResultView.text =  "No Result Found"

                // Sends at once without date checks; the server gets only the range kind set by
                // applyRangeType.
                applyRangeType(reportType)
            }
        }
    }

    /**
     * With doNotCheckNull true, this returns true whenever a payload exists; with false, it needs
     * both dates present and the start not after the end, and shows a toast on failure.
     */
    fun validateDateRange(doNotCheckNull: Boolean): Boolean {
        reportPayload?.let{
            if(!doNotCheckNull){
                if(reportPayload?.startUnix == null) {
                    MessageHelper.showMessageToast("Please put accurate Date range")
                    return false
                }

                if(reportPayload?.endUnix == null) {
                    MessageHelper.showMessageToast("Please put accurate Date range")
                    return false
                }

                // The times are compared as text, character by character, which follows time order
                // when both have the same number of digits; an equal start and end passes.
                if(reportPayload?.startUnix?.compareTo(reportPayload?.endUnix!!) ?: 1 > 0) {
                    MessageHelper.showMessageToast("Please put accurate Date range")
                    return false
                }
            }
        } ?: run {
            // A null payload fails without any message to the user.
            return false
        }

        return true
    }

    fun submitReport(byPassCheck: Boolean) {
        if (validateDateRange(byPassCheck)) {
            // The progress indicator is hidden again in whichever callback answers, onDriverUpdate
            // or onRideEvent.
            ProgressUtils.show(activity)
            // 44 is the request code of the earnings report
            ApiController.getInstanceWithDialog(activity!!)?.dispatchRequest(reportPayload!!.toJsonObject(),null,44,this)
        }
    }

    /**
     * Marks the payload with "day", "week" or "month" for the three fixed kinds; the custom type
     * and unknown types leave it unchanged, and every type still submits with checks skipped.
     */
    fun applyRangeType(type:String) {
        val calendar = Calendar.getInstance()



        when (type) {
            EarningsSummary.PERIOD_TODAY -> {
                reportPayload?.setRangeBy("day")
            }
            EarningsSummary.PERIOD_WEEKLY -> {
                reportPayload?.setRangeBy("week")
            }
            EarningsSummary.PERIOD_MONTHLY -> {
                reportPayload?.setRangeBy("month")
            }
            EarningsSummary.PERIOD_CUSTOM -> {
            }
            else -> {
                // Do Nothing
            }
        }

        submitReport(true)

    }

    override fun onDriverUpdate(event: SuccessResponse) {
        ProgressUtils.hide()

        val status = event.code
        // The cast throws if the body is not a WebResponse, before the request code is checked.
        val apiResponse = event.body as WebResponse<*>

        // 44 is the request code of the earnings report
        if(status == 44){
            // A null result takes the no-result branch below, hiding both cards.
            val responseData =  CommonUtils.deserialize<EarningsSummary>(apiResponse, EarningsSummary::class.java)
            if (responseData != null) {
                val msgArea =  view?.findViewById<LinearLayout>(ResourceIds.noResultLayout)
                msgArea?.visibility = View.GONE

                val detailsArea =  view?.findViewById<CardView>(ResourceIds.reportCard)
                detailsArea?.visibility = View.VISIBLE

                val acceptanceArea =  view?.findViewById<CardView>(ResourceIds.statsCard)
                acceptanceArea?.visibility = View.VISIBLE

                val requestAccept = view?.findViewById<TextView>(ResourceIds.acceptanceText)
                // Missing values show as empty text, and that is what the percent step below
                // checks for.
                requestAccept?.text = responseData.acceptance ?: ""

                val completionView = view?.findViewById<TextView>(ResourceIds.completionText)
                completionView?.text = responseData.completion ?: ""

                val ratingView = view?.findViewById<TextView>(ResourceIds.ratingText)
                ratingView?.text = responseData.rating ?: ""

                val totalCompletedView = view?.findViewById<TextView>(ResourceIds.totalRidesText)
                totalCompletedView?.text = responseData.totalCompletedRides ?: ""

                val totalEarningView = view?.findViewById<TextView>(ResourceIds.totalEarningText)
                totalEarningView?.text = responseData.totalEarning ?: ""

                val totalOnlineTimeView = view?.findViewById<TextView>(ResourceIds.onlineHoursText)
                totalOnlineTimeView?.text = responseData.totalOnlineHrs ?: ""

                // The server's seconds are turned back into milliseconds, for example 1700000000
                // becomes 1700000000000, and the fields then show the range the server actually
                // used.
                val date = Date(responseData.startUnix * 1000)
                startDateView.text = dateFormat?.format(date)

                val end = Date(responseData.endUnix * 1000)
                endDateView.text = dateFormat?.format(end)

                startDateView.visibility = View.VISIBLE
                endDateView.visibility = View.VISIBLE
                acceptanceArea?.visibility = View.VISIBLE

                // Adds the sign only to a value that is not empty, for example "92" becomes "92%",
                // so a missing value stays blank instead of showing a lone "%".
                requestAccept?.takeIf { it.text.isNotEmpty() }?.apply {
                // Set the text to include the percentage sign
                    text = "${text}%"
                }

                completionView?.takeIf { it.text.isNotEmpty() }?.apply {
                // Set the text to include the percentage sign
                    text = "${text}%"
                }
            } else {
                // Error Area
                // no result found area

                val msgArea =  view?.findViewById<LinearLayout>(ResourceIds.noResultLayout)
                msgArea?.visibility = View.VISIBLE

                val detailsArea =  view?.findViewById<CardView>(ResourceIds.reportCard)
                detailsArea?.visibility = View.GONE

                val acceptanceArea =  view?.findViewById<CardView>(ResourceIds.statsCard)
                acceptanceArea?.visibility = View.GONE
            }

        }
    }

    /**
     * On failure, the server's message appears in a snackbar anchored to the generate button; the
     * no-result area is shown and the report card is hidden, while the stats card keeps its
     * current visibility.
     */
    override fun onRideEvent(event: ErrorResponse) {
        ProgressUtils.hide()

        SnackbarUtils.showSnackbar(activity, generateButton, event.message, "close",false)

        val msgArea =  view?.findViewById<LinearLayout>(ResourceIds.noResultLayout)
        msgArea?.visibility = View.VISIBLE

        val detailsArea =  view?.findViewById<CardView>(ResourceIds.reportCard)
        detailsArea?.visibility = View.GONE

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object {
        /**
         * Creates a new instance of the [ReportFragment].
         *
         * @return New instance of the fragment.
         */

        fun newInstance(type: String): ReportFragment {
            val reportFragment = ReportFragment()
            // The title is the type text followed by " REPORT".
            reportFragment.setTitle("${type} REPORT")

            val bundle = Bundle()
            // onCreate reads this key; without it, the type becomes the text "null".
            bundle.putString("type", type)
            reportFragment.setArguments(bundle)

            return reportFragment
        }
    }

}
