/*
 * Exercises the home screen and a whole ride against the stub server kept by Harness, driving the
 * app only through taps, simulated GPS locations from the shadow LocationManager, and broadcasts.
 * Most tests go online first, which needs the location service started. They then accept a ride
 * that the stub server requests once the driver's location has reached it. Later steps read the
 * server's ride record (status, track, tags, rating) to check what the app sent. Looper time is
 * advanced by hand wherever the app works on a timer.
 */
package com.draverel.driver.ride

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.location.Location
import android.net.ConnectivityManager
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RatingBar
import androidx.appcompat.widget.SwitchCompat
import com.draverel.driver.Harness
import com.draverel.driver.R
import com.draverel.driver.SharedPrefs
import com.draverel.driver.utils.AppConfig
import com.draverel.driver.services.LocationService
import com.draverel.driver.stubserver.State
import com.draverel.driver.stubserver.StubServer
import com.draverel.driver.ui.activities.CollectCashActivity
import com.draverel.driver.ui.activities.HomeActivity
import com.draverel.driver.ui.fragments.RideFragment
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Polyline
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import kotlin.concurrent.thread

/** Logs in; returns the home screen once its start-up calls are done (push token 43, then pending rides 26 under a loader). */
internal fun logInToHome(): HomeActivity {
    // Harness.logIn must land on HomeActivity here, or the cast fails.
    val home = Harness.logIn() as HomeActivity
    // The wait needs both parts: some dialog whose context leads back to this home has been shown,
    // and none is showing now, so the loader came up and went away. Checking only the second part
    // could pass before the loader ever appeared.
    Harness.waitUntil("pending rides checked") {
        ShadowDialog.getShownDialogs().any { activityOf(it.context) == home } && ShadowDialog.getShownDialogs().none { it.isShowing }
    }
    return home
}

/**
 * Unwraps ContextWrapper layers, such as a dialog's themed context, until it reaches an Activity
 * or a context that is no wrapper, so a dialog can be matched to its activity.
 */
private fun activityOf(c: Context): Context = if (c is ContextWrapper && c !is Activity) activityOf(c.baseContext) else c

/** Home, going online and the whole ride: request by push, accept, arrive, start, end, cash, rating; GPS and mock checks; receivers. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RideTest {
    @Before fun setUp() { Harness.startServer() }
    @After fun tearDown() { Harness.stopServer() }

    /**
     * Looked up again on each access, so every check reads the server's current record for the
     * logged-in driver.
     */
    private val driver get() = Harness.server.driver("92", "3001234567")


    /**
     * The app-wide LocationManager, whose shadow feeds the simulated locations.
     */
    private val locationManager get() = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /** A GPS fix, as the phone's location provider reports it 10 s after the last (the app asks for one every 10 s). */
    private fun fix(lat: Double, lng: Double, mock: Boolean = false) {
        // Advancing the main looper by 10 s first means each location arrives a full interval
        // after the previous one, so a request timed at 10 s is due again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; accuracy = 5f; isMock = mock
            // The times are read after the 10 s advance, so they match the shifted clock.
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
    }

    /** Logs in, flips the availability switch on and lets the location service run. */
    private fun online(): HomeActivity {
        val home = logInToHome()
        Harness.tap(home.findViewById<SwitchCompat>(R.id.availability_switch))
        Harness.waitUntil("online") { Harness.texts(home).contains("You are online") }
        // the app starts the location service from a thread of its own
        Harness.waitUntil("location service") { Harness.startedServices().any { it is LocationService } }
        return home
    }

    /** Online at Liberty Market; a rider asks for a ride there, the request is accepted on the panel. */
    private fun acceptedRide(home: HomeActivity): State.Ride {
        fix(31.5204, 74.3587)
        // The ride is requested only once this location is on the server.
        Harness.waitUntil("location on the server") { driver.lat == 31.5204 }
        // requestRide returns the key of the new ride in state.rides; the lookup with !! fails the
        // test if no ride sits under that key.
        val ride = Harness.server.state.rides[Harness.server.requestRide(31.5210, 74.3590, 31.5497, 74.3436, "Liberty Market", "Gulberg III")]!!
        Harness.waitUntil("request on the panel") { Harness.texts(home).contains("Accept Ride") }
        // The rider's label carries the count of rides so far, so the first ride shows Rider 1 and
        // a second ride in the same test shows Rider 2.
        assertTrue(Harness.texts(home).containsAll(listOf("Rider " + Harness.server.state.rides.size, "Liberty Market", "Gulberg III", "PKR 201")))
        Harness.tap(home.findViewById<Button>(R.id.btnRideAction))
        Harness.waitUntil("accepted") { Harness.texts(home).contains("Arrived") }
        assertEquals("Accept", ride.currentStatus)
        assertEquals("Home", Harness.texts(home).first()) // the home toolbar stays
        return ride
    }

    /** The lines drawn on the home map (the service area's five zones, then the route). */
    private fun mapLines(home: HomeActivity): List<Polyline> {
        var map: GoogleMap? = null
        // The map lives in a SupportMapFragment inside the RideFragment tagged Home. getMapAsync
        // answers on the main looper, so idling delivers the map before it is read, and the !!
        // fails if it never came.
        val ride = home.supportFragmentManager.findFragmentByTag("Home") as RideFragment
        (ride.childFragmentManager.findFragmentById(R.id.frg) as SupportMapFragment).getMapAsync { map = it }
        shadowOf(Looper.getMainLooper()).idle()
        return map!!.polylines
    }

    /** The showing dialog with [text] on it (a loader may show over it). */
    private fun dialogWith(text: String) = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && text in Harness.visibleTexts(it.window!!.decorView) }

    /**
     * Sums the absolute differences and requires less than 1e-6 degrees, so a route point counts
     * as the target only when it matches to about six decimals.
     */
    private fun near(p: LatLng, lat: Double, lng: Double) = Math.abs(p.latitude - lat) + Math.abs(p.longitude - lng) < 1e-6

    /** Taps the navigation button; returns the point the maps app was asked to lead to. */
    private fun navigate(home: HomeActivity): String {
        Harness.tap(home.findViewById(R.id.fab))
        // nextStartedActivity removes the intent from the queue, unlike peekNextStartedActivity,
        // so later checks see only what comes after it.
        val intent = shadowOf(home).nextStartedActivity
        assertEquals("com.google.android.apps.maps", intent.`package`)
        return intent.data.toString()
    }

    /**
     * Checks that the action button carries the label, taps it, and waits until it reads the next
     * label or a screen start is queued; the queued start is how the End Ride step leaves for the
     * cash screen.
     */
    private fun next(home: Activity, label: String, then: String) {
        val action = home.findViewById<Button>(R.id.btnRideAction)
        assertEquals(label, action.text)
        Harness.tap(action)
        Harness.waitUntil(then) { action.text == then || shadowOf(home).peekNextStartedActivity() != null }
    }

    @Test
    fun homeRegistersThePushTokenShowsStatsAndOpensEveryDrawerEntry() {
        val home = logInToHome()
        // The token stored under the app's FCM key must be the one the server received.
        assertEquals(SharedPrefs.getString(AppConfig.fcmTokenKey), driver.pushToken!!)
        val drawer = home.findViewById<DrawerLayout>(R.id.drawer_layout)
        val header = home.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        drawer.openDrawer(GravityCompat.START, false)
        // Opening the drawer without animation loads the header stats; online hours of 0.0 show
        // that they arrived.
        Harness.waitUntil("stats") { header.findViewById<TextView>(R.id.onlinehours).text == "0.0" }
        assertEquals("Ali Raza", header.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals(driver.balance().toString(), header.findViewById<TextView>(R.id.tv_cash_amount).text.toString())
        val screens = mapOf(R.id.nav_history to "History", R.id.nav_wallet to "Wallet", R.id.nav_report to "Reports",
            R.id.nav_setting to "Settings", R.id.nav_referral to "Referrals", R.id.nav_support to "Support")
        for ((item, title) in screens) {
            drawer.openDrawer(GravityCompat.START, false)
            home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
            drawer.closeDrawer(GravityCompat.START, false) // the end of the close the app animates (Robolectric runs no drawer animation)
            Harness.waitUntil(title) { home.findViewById<TextView>(R.id.titleTxt).let { it.isShown && it.text == title } }
            val refresh = home.findViewById<View>(R.id.btn_refreshWeb)
            // Wallet and Referrals keep a refresh button, which is tapped. On every other screen
            // it must stay hidden, with the title as the failure message.
            if (title == "Wallet" || title == "Referrals") Harness.tap(refresh) else assertTrue(title, !refresh.isShown)
            Harness.tap(home.findViewById(R.id.more_back))
            // Back from each screen must restore exactly the three home texts before the next
            // entry is tried.
            Harness.waitUntil("home") { Harness.texts(home) == listOf("Home", "Dashboard", "You are offline") }
        }
        // Wallet chosen and the app left before the drawer closed: Wallet opens on the return, and after
        // the app is left and opened once more, one Back still leads home
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_wallet, 0)
        // The block passed to returnTo runs 400 ms of main-looper time.
        Harness.returnTo(home) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)) }
        Harness.waitUntil("Wallet") { home.findViewById<TextView>(R.id.titleTxt).let { it.isShown && it.text == "Wallet" } }
        Harness.returnTo(home)
        Harness.tap(home.findViewById(R.id.more_back))
        Harness.waitUntil("home") { Harness.texts(home) == listOf("Home", "Dashboard", "You are offline") }
    }

    @Test
    fun goingOnlinePostsLocationsAndOfflineStopsThem() {
        val home = online()
        assertTrue(driver.available)
        fix(31.5204, 74.3587)
        Harness.waitUntil("location on the server") { driver.lat == 31.5204 && driver.lng == 74.3587 }
        Harness.tap(home.findViewById<SwitchCompat>(R.id.availability_switch))
        Harness.waitUntil("offline") { Harness.texts(home).contains("You are offline") }
        assertTrue(!driver.available)
        assertTrue(Harness.stoppedServices().any { it is LocationService })
        fix(31.5300, 74.3500)
        // Another location is sent while offline. The one-second wait for it on the server must
        // time out, and runCatching turns that timeout into a failure result to assert on.
        assertTrue(runCatching { Harness.waitUntil("a location while offline", 1000) { driver.lat == 31.5300 } }.isFailure)
    }

    @Test
    fun rideRequestedWhileAnotherScreenIsOnTopIsAcceptedFromTheDialog() {
        val home = online()
        fix(31.5204, 74.3587)
        Harness.waitUntil("location on the server") { driver.lat == 31.5204 }
        // With the Wallet screen covering the ride panel, the request has to arrive as a dialog
        // instead.
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_wallet, 0)
        Harness.waitUntil("wallet") { home.findViewById<TextView>(R.id.titleTxt).let { it.isShown && it.text == "Wallet" } }
        val ride = Harness.server.state.rides[Harness.server.requestRide(31.5210, 74.3590, 31.5497, 74.3436)]!!
        Harness.waitUntil("request dialog") { dialogWith("Accept Ride") != null }
        val dialog = dialogWith("Accept Ride")!!.window!!.decorView
        assertEquals(listOf("Ride Request", "Someone is Requesting a Ride.", "Accept Ride"), Harness.visibleTexts(dialog))
        Harness.tap(dialog.findViewById(R.id.buttonId))
        Harness.waitUntil("accepted, home with the ride") { Harness.texts(home).contains("Arrived") }
        assertEquals("Accept", ride.currentStatus)
    }

    @Test
    fun rideIsDrivenToCashAndRating() {
        val home = online()
        val ride = acceptedRide(home)
        // Double.toString drops trailing zeros, so the pickup at 31.5210, 74.3590 is sent as
        // 31.521,74.359.
        assertEquals("google.navigation:q=31.521,74.359", navigate(home))
        // The route is the last line drawn, after the zone lines, and must end at the pickup.
        Harness.waitUntil("route to the pickup") { near(mapLines(home).last().points.last(), 31.521, 74.359) }
        next(home, "Arrived", "Start Ride")
        assertEquals("Arrived", ride.currentStatus)
        next(home, "Start Ride", "End Ride")
        assertEquals("Start", ride.currentStatus)
        assertEquals("google.navigation:q=31.5497,74.3436", navigate(home))
        Harness.waitUntil("route to the destination") { near(mapLines(home).last().points.last(), 31.5497, 74.3436) }
        fix(31.5350, 74.3510)
        // Each track entry is matched by its first element, the latitude of the location sent
        // during the ride.
        Harness.waitUntil("in-ride location") { ride.track.any { it[0] == 31.5350 } }
        next(home, "End Ride", "Collect Cash")
        assertEquals("End", ride.currentStatus)
        val cash = Harness.follow(home) as CollectCashActivity
        Harness.waitUntil("cash screen") { Harness.texts(cash).any { it.startsWith("Please collect PKR") } }
        Harness.tap(cash.findViewById(R.id.submitBtn))
        // Submitting an empty amount shows a message and leaves the ride at End.
        Harness.waitForText(cash, "Kindly enter the amount first")
        assertEquals("End", ride.currentStatus)
        cash.findViewById<EditText>(R.id.amountReceived).setText("300")
        Harness.tap(cash.findViewById(R.id.submitBtn))
        // The server status CashCollected and the rating dialog, found by its RatingBar, must both
        // hold at once.
        Harness.waitUntil("rating dialog") { ride.currentStatus == "CashCollected" && ShadowDialog.getLatestDialog()?.findViewById<RatingBar>(R.id.ratingBar) != null }
        val rating = ShadowDialog.getLatestDialog()
        rating.findViewById<RatingBar>(R.id.ratingBar).rating = 4f
        Harness.tap(rating.findViewById(R.id.btn_submit))
        // Four stars are stored as the integer 4, and the cash screen then queues the next screen.
        Harness.waitUntil("rated") { ride.rateByDriver == 4 && shadowOf(cash).peekNextStartedActivity() != null }
        val back = Harness.follow(cash)
        assertTrue(back is HomeActivity)
        // Back home, the texts are exactly Home and Dashboard, with the switch still on.
        Harness.waitUntil("home, online, no ride") { Harness.texts(back) == listOf("Home", "Dashboard") }
        assertTrue(back.findViewById<SwitchCompat>(R.id.availability_switch).isChecked)
    }

    @Test
    fun rideIsCancelledWithAReasonOrByTheRider() {
        val home = online()
        val ride = acceptedRide(home)
        val cancel = home.findViewById<Button>(R.id.btnRideCancel)
        assertEquals("Cancel", cancel.text)
        Harness.tap(cancel)
        val reasons = ShadowDialog.getLatestDialog()
        reasons.findViewById<RadioButton>(5).performClick()
        Harness.tap(reasons.findViewById(R.id.btn_done))
        // The first ride's rider label must leave the panel, and the chosen reason is stored on
        // the ride.
        Harness.waitUntil("cancelled") { ride.currentStatus == "CancelDriver" && !Harness.texts(home).contains("Rider 1") }
        assertEquals("Personal emergency.", ride.cancelReason)
        // A second ride is requested and accepted in the same test to check the rider's own
        // cancellation.
        val second = acceptedRide(home)
        Harness.server.riderCancels(second._id)
        Harness.waitUntil("rider's cancellation") { dialogWith("Canceled By Rider") != null }
        assertEquals("CancelRider", second.currentStatus)
    }

    @Test
    fun gpsOffAsksForItAndAMockFixTagsTheRideWarnsAndGoesOffline() {
        val home = online()
        val ride = acceptedRide(home)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        // The GPS loss is signalled both as a disabled provider and as stopped GNSS status.
        shadowOf(locationManager).simulateGnssStatusStopped()
        Harness.waitUntil("GPS error on the ride") { ride.tags.contains("GPS_ERROR") }
        // The app also asks for the location settings screen, for a result.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).nextStartedActivityForResult.intent.action)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        fix(31.5300, 74.3500, mock = true)
        // A single mock location tags the ride and takes the driver offline on the server.
        Harness.waitUntil("mock location on the ride, driver offline") { ride.tags.contains("MOCK_LOCATION_DETECTION") && !driver.available }
        assertTrue(dialogWith("Mock Location Detected, Uninstall Mock app first") != null)
    }

    @Test
    fun afterBootTrackingRestartsAndOnReconnectHomeRefreshes() {
        val home = online()
        val ride = acceptedRide(home)
        val app = RuntimeEnvironment.getApplication()
        app.stopService(Intent(app, LocationService::class.java)) // the phone is switched off
        Harness.stoppedServices()
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        Harness.waitUntil("tracking after boot") { Harness.startedServices().any { it is LocationService } }
        StubServer.pushSink = null // offline: the rider's cancellation doesn't reach the phone
        Harness.server.riderCancels(ride._id)
        // Port 0 gives a free loopback port; the socket is closed in the finally block below.
        val internet = ServerSocket(0, 0, InetAddress.getLoopbackAddress()) // the internet is back: the app's check
        thread(isDaemon = true) { // (a GET of www.google.com) goes through this proxy, which answers 200
            // Each connection reads up to 4096 bytes of the request and answers with an empty 200.
            // Once the socket is closed, accept throws, runCatching yields null, and the loop
            // ends.
            while (true) (runCatching { internet.accept() }.getOrNull() ?: break).use {
                it.getInputStream().read(ByteArray(4096))
                it.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".toByteArray())
            }
        }
        // These standard Java networking properties send plain-HTTP requests through the local
        // listener for as long as they are set.
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", internet.localPort.toString())
        try {
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            // The pickup text must leave the home screen, which shows that the reconnect refreshed
            // the ride from the server despite the push that never arrived.
            Harness.waitUntil("ride closed on reconnect") { !Harness.texts(home).contains("Liberty Market") }
        } finally {
            // Cleared and closed in finally so a failed wait does not leave the proxy settings in
            // place for later tests in the same JVM.
            System.clearProperty("http.proxyHost")
            System.clearProperty("http.proxyPort")
            internet.close()
        }
    }
}
