/*
 * Runs the drawer's screens against a fresh StubServer after logging a ready driver into
 * HomeActivity. Data is made on the server: completedRide drives a whole ride through Harness.api
 * with pushes muted, and other tests add drivers or referrals to server state directly.
 * openFromDrawer opens an item and waits for its fragment in containerFrame, screen returns that
 * fragment, and pickDate works the report's date and time dialog. Assertions read visible texts,
 * list sizes, started intents and the server's state.
 */
package com.draverel.driver.history

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import android.widget.TimePicker
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.draverel.driver.BravoApplication
import com.draverel.driver.Harness
import com.draverel.driver.R
import com.draverel.driver.stubserver.State
import com.draverel.driver.stubserver.StubServer
import com.draverel.driver.ui.activities.HomeActivity
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonObject
import devs.mulham.horizontalcalendar.HorizontalCalendarView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Calendar

/** Jobs 23-28 from the drawer: ride history and disputes, earnings reports, referrals, notifications, support, settings. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HistoryTest {
    @Before fun setUp() { Harness.startServer() }
    @After fun tearDown() { Harness.stopServer() }

    @Test
    fun rideHistoryByDayPagedDetailsAndDispute() {
        val home = Harness.logIn() as HomeActivity
        // All eleven rides are done before the history opens, so today already holds more than one
        // page.
        val rides = List(11) { completedRide() } // the server pages 10 rides a page
        openFromDrawer(home, R.id.nav_history)
        val history = screen(home)
        val calendar = history.requireView().findViewById<HorizontalCalendarView>(R.id.calendarView)
        val now = Calendar.getInstance()
        // Finds today's index in the calendar strip by year and day of year; first throws if the
        // strip has no today.
        val today = (0 until calendar.adapter!!.itemCount).first { day ->
            calendar.adapter!!.getItem(day).let { it.get(Calendar.YEAR) == now.get(Calendar.YEAR) && it.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) }
        }
        val rideCount = history.requireView().findViewById<TextView>(R.id.ridesNumbers)
        // Waits for the first day's count so its load has finished before another day is tapped.
        Harness.waitUntil("the first day's rides") { rideCount.text.isNotEmpty() }
        // today - 1 is yesterday, which has no rides, so the count reads 0 and the empty text
        // shows.
        Harness.tapItem(calendar, today - 1)
        Harness.waitUntil("yesterday: no rides") { rideCount.text.toString() == "0" }
        Harness.waitForText(home, "No rides")
        Harness.tapItem(calendar, today)
        val list = history.requireView().findViewById<RecyclerView>(R.id.listView)
        Harness.waitUntil("today's first page") { list.adapter!!.itemCount == 10 }
        // 1320 PKR is 11 rides at the 120 PKR each one shows in its details.
        assertTrue(Harness.texts(home).containsAll(listOf("11", "1320 PKR", "Rider 11", "Liberty Market", "150.0 PKR")))
        val scroll = history.requireView().findViewById<NestedScrollView>(R.id.nestedSV)
        // Scrolling to the content's height reaches the bottom, which loads the second page with
        // the one remaining ride.
        scroll.scrollTo(0, scroll.getChildAt(0).height)
        Harness.waitUntil("the second page") { list.adapter!!.itemCount == 11 }

        // Row 0 is the newest ride, the eleventh made, whose server record is read below.
        Harness.tapItem(list, 0)
        Harness.waitForText(home, "Ride Status : CashCollected")
        assertTrue(Harness.texts(home).containsAll(listOf("Rider 11", "Main Boulevard", "120 PKR", "Dispute")))
        Harness.tap(screen(home).requireView().findViewById(R.id.dispute_button))
        val reasons = ShadowDialog.getLatestDialog()
        // The first reason with its text left empty is refused with a toast, and the server's ride
        // stays undisputed.
        Harness.tap(reasons.findViewById(R.id.firstReasonRadio))
        Harness.tap(reasons.findViewById(R.id.dispute_submit_button))
        assertEquals("Please describe the reason", ShadowToast.getTextOfLatestToast())
        val ride = Harness.server.state.rides[rides.last().get("_id").asString]!!
        assertFalse(ride.isDispute)
        // Text goes into the first reason, then the third is chosen with its own text: only the
        // chosen reason's title and text reach the server.
        reasons.findViewById<EditText>(R.id.firstReasonInput).setText("The fare was 150")
        Harness.tap(reasons.findViewById(R.id.thirdReasonRadio))
        reasons.findViewById<EditText>(R.id.thirdReasonInput).setText("The rider paid 100 only")
        Harness.tap(reasons.findViewById(R.id.dispute_submit_button))
        Harness.waitForText(home, "Disputed")
        assertTrue(ride.isDispute)
        assertEquals("Rider did not pay", ride.disputeTitle)
        assertEquals("The rider paid 100 only", ride.disputeText)
        val submitted = ShadowDialog.getLatestDialog()
        // Closing the confirmation must close the reasons dialog as well.
        Harness.tap(submitted.findViewById(R.id.yes_cancel_ride))
        assertFalse(submitted.isShowing || reasons.isShowing)

        // Back returns to the history list; tapping today again fetches it anew, and the row now
        // shows Disputed.
        home.onBackPressed()
        Harness.waitForText(home, "Rider 11")
        Harness.tapItem(screen(home).requireView().findViewById(R.id.calendarView), today)
        Harness.waitForText(home, "Disputed")
    }

    /** A ride that the rider cancelled after the driver accepted it (its fare has no total) opens from the
     *  history; leaving it while its dispute is being sent keeps the app running. */
    @Test
    fun cancelledRideDetailsAndLeavingWhileItsDisputeIsSent() {
        val home = Harness.logIn() as HomeActivity
        // Pushes are muted while the ride is set up through the API so the screen does not react
        // to its events; they are restored before the history opens.
        val push = StubServer.pushSink
        StubServer.pushSink = null
        // The driver goes available for the request, accepts, the rider cancels, and the driver
        // goes unavailable again.
        Harness.api("driver.available")
        val id = Harness.server.requestRide(31.5204, 74.3587, 31.5254, 74.3587, "Liberty Market", "Main Boulevard")!!
        Harness.api("driver.ride.accept", "rideId" to id)
        Harness.server.riderCancels(id)
        Harness.api("driver.unavailable")
        StubServer.pushSink = push
        openFromDrawer(home, R.id.nav_history)
        val list = screen(home).requireView().findViewById<RecyclerView>(R.id.listView)
        Harness.waitUntil("the cancelled ride") { list.adapter!!.itemCount == 1 }
        Harness.tapItem(list, 0)
        Harness.waitForText(home, "Ride Status : CancelRider")
        Harness.tap(screen(home).requireView().findViewById(R.id.dispute_button))
        val reasons = ShadowDialog.getLatestDialog()
        Harness.tap(reasons.findViewById(R.id.firstReasonRadio))
        reasons.findViewById<EditText>(R.id.firstReasonInput).setText("The rider cancelled at the pick-up")
        // Idles 1.1 s as tap does, then clicks without idling after, so the back press below runs
        // before the looper delivers the server's reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        reasons.findViewById<View>(R.id.dispute_submit_button).performClick()
        home.onBackPressed() // before the reply reaches the main thread
        // Passes once the server holds the dispute and the last dialog is closed, with the app
        // still running.
        Harness.waitUntil("the reply") { Harness.server.state.rides[id]!!.isDispute && !ShadowDialog.getLatestDialog().isShowing }
        Harness.waitForText(home, "Liberty Market")
    }

    @Test
    fun earningsReportsForTodayWeekMonthAndACustomRange() {
        val home = Harness.logIn() as HomeActivity
        val ride = completedRide()
        // The earning as the server returned it, a string compared verbatim with each report's
        // total.
        val earning = ride.getAsJsonObject("fare").get("driverEarning").asString
        openFromDrawer(home, R.id.nav_report)
        for ((card, title) in listOf(R.id.cv_today to "TODAY REPORT", R.id.cv_weekly to "WEEKLY REPORT", R.id.cv_monthly to "MONTHLY REPORT")) {
            Harness.tap(screen(home).requireView().findViewById(card))
            // 100% is waited for as the sign that a report has loaded.
            Harness.waitForText(home, "100%")
            val report = screen(home).requireView()
            assertTrue(Harness.texts(home).contains(title))
            assertEquals("1", report.findViewById<TextView>(R.id.totalRidesText).text.toString())
            assertEquals(earning, report.findViewById<TextView>(R.id.totalEarningText).text.toString())
            // 4.0 is the rating the rider gave in completedRide; the driver's 5 for the rider does
            // not enter it.
            assertEquals("4.0", report.findViewById<TextView>(R.id.ratingText).text.toString())
            home.onBackPressed()
            // Back on the report menu, known by its Custom range card, before the next card is
            // tapped.
            Harness.waitForText(home, "Custom range")
        }
        Harness.tap(screen(home).requireView().findViewById(R.id.cv_custom))
        Harness.waitForText(home, "Generate")
        val report = screen(home).requireView()
        // Yesterday to tomorrow encloses today's ride, so the custom report counts 1.
        pickDate(report.findViewById(R.id.tv_startDate), -1, DialogInterface.BUTTON_POSITIVE)
        pickDate(report.findViewById(R.id.tv_endDate), 1, DialogInterface.BUTTON_POSITIVE)
        Harness.tap(report.findViewById(R.id.btn_genrate))
        Harness.waitForText(home, "100%")
        assertEquals("1", report.findViewById<TextView>(R.id.totalRidesText).text.toString())
        assertEquals(earning, report.findViewById<TextView>(R.id.totalEarningText).text.toString())
    }

    /** Cancel in a date picker clears that date, so Generate asks for the range again instead of sending the old one. */
    @Test
    fun customReportWithACancelledDateAsksForTheRange() {
        val home = Harness.logIn() as HomeActivity
        openFromDrawer(home, R.id.nav_report)
        Harness.tap(screen(home).requireView().findViewById(R.id.cv_custom))
        Harness.waitForText(home, "Generate")
        val report = screen(home).requireView()
        pickDate(report.findViewById(R.id.tv_startDate), -1, DialogInterface.BUTTON_POSITIVE)
        pickDate(report.findViewById(R.id.tv_endDate), 1, DialogInterface.BUTTON_POSITIVE)
        // The start picker is reopened and cancelled after both dates had been accepted.
        pickDate(report.findViewById(R.id.tv_startDate), -1, DialogInterface.BUTTON_NEGATIVE)
        Harness.tap(report.findViewById(R.id.btn_genrate))
        assertEquals("Please put accurate Date range", ShadowToast.getTextOfLatestToast())
        assertFalse(report.findViewById<View>(R.id.reportCard).isShown)
    }

    @Test
    fun referralLinkShareAndPagedListWithCallAndSms() {
        val home = Harness.logIn() as HomeActivity
        val me = Harness.server.driver("92", "3001234567")
        // Eleven referrals, one over a page of 10; "30050000%02d" gives 3005000001 to 3005000011,
        // none ready for rides.
        for (i in 1..11) {
            Harness.server.addDriver("92", "30050000%02d".format(i), false)
            me.referrals.add(Harness.server.driver("92", "30050000%02d".format(i)).apply { firstName = "Friend"; lastName = "$i" })
        }
        openFromDrawer(home, R.id.nav_referral)
        // The link is the server address plus ref/ and the driver's code.
        val link = Harness.server.url() + "ref/" + me.referralCode
        Harness.waitForText(home, link)
        val list = screen(home).requireView().findViewById<RecyclerView>(R.id.rv_referrals)
        Harness.waitUntil("the first page") { list.adapter!!.itemCount == 10 }
        assertTrue(Harness.texts(home).containsAll(listOf("Friend 1", "+923005000001")))
        // Reaching row 9, the last of the first page, makes the list ask for the second page.
        list.smoothScrollToPosition(9)
        Harness.waitUntil("the second page") { list.adapter!!.itemCount == 11 }

        Harness.tap(screen(home).requireView().findViewById(R.id.btn_share))
        // The app starts a chooser, which wraps the share intent in EXTRA_INTENT.
        val share = shadowOf(home).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(link))
        // Row 10 is the eleventh referral, from the second page; it must be laid out before its
        // buttons can be tapped.
        list.scrollToPosition(10)
        Harness.waitUntil("the last row") { list.layoutManager!!.findViewByPosition(10) != null }
        val row = list.layoutManager!!.findViewByPosition(10)!!
        assertEquals("Friend 11", row.findViewById<TextView>(R.id.tv_name_iv).text.toString())
        Harness.tap(row.findViewById(R.id.ivCall))
        val call = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, call.action)
        // The number dialled is +92 followed by the referral's phone.
        assertEquals("tel:+923005000011", call.data.toString())
        Harness.tap(row.findViewById(R.id.ivSms))
        val sms = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, sms.action)
        assertEquals("sms:+923005000011", sms.data!!.scheme + ":" + sms.data!!.schemeSpecificPart)
    }

    @Test
    fun notificationsListFromSettings() {
        val home = Harness.logIn() as HomeActivity
        openFromDrawer(home, R.id.nav_setting)
        Harness.waitForText(home, "Notifications")
        Harness.tap(screen(home).requireView().findViewById(R.id.notificationLayout))
        Harness.waitForText(home, "Booking #1020 have been Cancelled")
        // The server's whole notification list, 6 entries, must reach the list.
        assertEquals(6, screen(home).requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    @Test
    fun supportContactAndCall() {
        val home = Harness.logIn() as HomeActivity
        openFromDrawer(home, R.id.nav_support)
        // The contact shows with @ before State.SUPPORT, and the call button dials the same value
        // as a tel: uri.
        Harness.waitForText(home, "@" + State.SUPPORT)
        Harness.tap(screen(home).requireView().findViewById(R.id.callButton))
        val call = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, call.action)
        assertEquals("tel:" + State.SUPPORT, call.data.toString())
    }

    @Test
    fun settingsHeaderMenuAndTermsInTheBrowser() {
        val home = Harness.logIn() as HomeActivity
        openFromDrawer(home, R.id.nav_setting)
        // The header with the logged-in driver's name shows that settings finished loading.
        Harness.waitForText(home, "Ali Raza")
        // Each item opens a screen known by one text, and Back must return to the settings menu
        // before the next item.
        for ((item, shown) in listOf(R.id.accountLayout to "1990-05-17", R.id.layoutVehicle to "Vehicle Management", R.id.layoutDocument to "Status: verified")) {
            Harness.tap(screen(home).requireView().findViewById(item))
            Harness.waitForText(home, shown)
            home.onBackPressed()
            Harness.waitForText(home, "Terms and privacy policy")
        }
        Harness.tap(screen(home).requireView().findViewById(R.id.termsAndPolicy))
        Harness.waitForText(home, "Terms and Conditions")
        val browser = shadowOf(screen(home).requireView().findViewById<WebView>(R.id.wvBrowser))
        assertEquals(home.getString(R.string.privacyPolicyUrl), browser.lastLoadedUrl)
        // Runs the WebViewClient's page-start and page-finish callbacks as if the page had loaded,
        // so the first load has finished before refresh is tapped.
        browser.performSuccessfulPageLoadClientCallbacks()
        // Counts the dialogs shown so far: refresh must show exactly one more, closed again once
        // the reload finishes.
        val shown = ShadowDialog.getShownDialogs().size
        Harness.tap(home.findViewById(R.id.btn_refreshWeb))
        Harness.waitUntil("the page reloaded") { ShadowDialog.getShownDialogs().size == shown + 1 && !ShadowDialog.getLatestDialog().isShowing }
        assertEquals(home.getString(R.string.privacyPolicyUrl), browser.lastLoadedUrl)
        home.recreate() // the system builds the screen anew, e.g. when the phone is turned
        // Waits on the app's current activity, since recreate gives a new HomeActivity instance
        // that home does not refer to.
        Harness.waitUntil("the screen built anew") { BravoApplication.getApplicationOrNull()!!.getCurrentActivity().let { it != home && it is HomeActivity && screen(it).view != null } }
        val again = BravoApplication.getApplicationOrNull()!!.getCurrentActivity() as HomeActivity
        assertEquals(home.getString(R.string.privacyPolicyUrl), shadowOf(screen(again).requireView().findViewById<WebView>(R.id.wvBrowser)).lastLoadedUrl)
    }

    private fun openFromDrawer(home: HomeActivity, item: Int) {
        // The fragment shown now is kept so the wait ends only on a different fragment with a
        // view; choosing the item already shown would time out.
        val before = home.supportFragmentManager.findFragmentById(R.id.containerFrame)
        // performIdentifierAction runs the NavigationView's item listener as a tap on that drawer
        // item would, with flags 0.
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        Harness.waitUntil("the screen of drawer item") { home.supportFragmentManager.findFragmentById(R.id.containerFrame).let { it != before && it?.view != null } }
    }

    /**
     * The fragment in containerFrame; the !! fails if the container is empty.
     */
    private fun screen(home: HomeActivity): Fragment = home.supportFragmentManager.findFragmentById(R.id.containerFrame)!!


    /** Taps [field], sets the picker (a 12-hour clock) [days] from today and presses [button]. */
    private fun pickDate(field: View, days: Int, button: Int) {
        Harness.tap(field)
        // The latest dialog must be an android.app.AlertDialog holding both a DatePicker and a
        // TimePicker.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val day = Calendar.getInstance().apply { add(Calendar.DATE, days) }
        assertFalse(picker(dialog.window!!.decorView, TimePicker::class.java)!!.is24HourView)
        // Calendar months are 0-based as updateDate expects, so the shifted day passes unchanged:
        // days -1 picks yesterday.
        picker(dialog.window!!.decorView, DatePicker::class.java)!!.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        Harness.tap(dialog.getButton(button))
    }

    /**
     * Depth-first search for the first view of the given type, or null when there is none.
     */
    private fun <T : View> picker(v: View, type: Class<T>): T? =
        if (type.isInstance(v)) type.cast(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { picker(g.getChildAt(it), type) } }

    /** A short ride for the logged-in driver, driven through the server's handlers (its rider side and the
     *  driver's calls), with the app left out; the rider rates the driver 4. Returns the ride as the server sent it. */
    private fun completedRide(): JsonObject {
        // Pushes are muted while the ride runs so the screen never sees it; the previous sink is
        // restored before returning.
        val push = StubServer.pushSink
        StubServer.pushSink = null
        Harness.api("driver.available")
        val id = Harness.server.requestRide(31.5204, 74.3587, 31.5254, 74.3587, "Liberty Market", "Main Boulevard")!!
        // accept, arrived and start in that order, each naming the ride.
        for (step in listOf("driver.ride.accept", "driver.ride.inride.arrived", "driver.ride.inride.start")) Harness.api(step, "rideId" to id)
        // The cash that the end call returns goes unchanged to collect, whose reply holds the ride
        // that is returned.
        val cash = Harness.api("driver.ride.inride.end", "rideId" to id).getAsJsonObject("data").getAsJsonObject("ride").get("collectCash")
        val ride = Harness.api("driver.ride.collect", "rideId" to id, "cash" to cash).getAsJsonObject("data").getAsJsonObject("ride")
        Harness.api("driver.ride.rating", "rideId" to id, "rate" to 5)
        Harness.api("driver.unavailable")
        // The rider side is reached at the rider path with an empty method name; its rating of 4
        // is what the reports show as 4.0.
        Harness.api("", "rideId" to id, "action" to "rate", "rate" to 4, path = "rider")
        StubServer.pushSink = push
        return ride
    }
}
