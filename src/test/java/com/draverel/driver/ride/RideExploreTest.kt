package com.draverel.driver.ride

import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.appcompat.widget.SwitchCompat
import com.draverel.driver.Harness
import com.draverel.driver.R
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RideExploreTest {
    @Before fun setUp() { Harness.startServer() }
    @After fun tearDown() { Harness.stopServer() }

    fun fix(lat: Double, lng: Double) {
        val lm = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val l = Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis(); accuracy = 5f; elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos() }
        shadowOf(lm).simulateLocation(l)
    }
    fun settle(n: Int = 20) = repeat(n) { Harness.waitUntil("x") { true } }

    @Test
    fun explore() {
        val home = Harness.logIn()
        val root = home.window.decorView
        settle()
        Harness.tap(home.findViewById<SwitchCompat>(R.id.availability_switch))
        settle(40)
        println("SERVICES " + Harness.startedServices())
        settle()
        fix(31.5204, 74.3587)
        settle(20)
        val d = Harness.server.driver("92", "3001234567")
        println("DRIVER at " + d.lat + "," + d.lng)
        val id = Harness.server.requestRide(31.5210, 74.3590, 31.5497, 74.3436, "Liberty Market", "Gulberg III")
        println("RIDE " + id)
        settle(40)
        println("TEXTS " + Harness.visibleTexts(root))
        println("DIALOG " + ShadowDialog.getLatestDialog())
        val act = home.findViewById<android.widget.Button>(R.id.btnRideAction)
        for (i in 0 until 4) {
            if (act == null || !act.isShown) break
            println("TAP " + act.text)
            Harness.tap(act)
            settle(40)
            fix(31.5210 + i * 0.003, 74.3590 - i*0.002)
            settle(20)
            println("TEXTS " + Harness.visibleTexts(root))
        }
        println("FRAGS " + (home as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments)
        println("NEXT " + shadowOf(home).peekNextStartedActivity())
        val cash = Harness.follow(home)
        settle(20)
        println("CASH " + Harness.visibleTexts(cash.window.decorView))
        Harness.tap(cash.findViewById(R.id.submitBtn))
        settle(10)
        println("CASH0 " + Harness.visibleTexts(cash.window.decorView))
        cash.findViewById<android.widget.EditText>(R.id.amountReceived).setText("200")
        Harness.tap(cash.findViewById(R.id.submitBtn))
        settle(40)
        val dlg = ShadowDialog.getLatestDialog()
        println("RATING " + dlg + " " + Harness.visibleTexts(dlg.window!!.decorView))
        dlg.findViewById<android.widget.RatingBar>(R.id.ratingBar).rating = 4f
        Harness.tap(dlg.findViewById(R.id.btn_submit))
        settle(40)
        println("NEXT2 " + shadowOf(cash).peekNextStartedActivity() + " " + shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity())
        val h2 = Harness.follow(cash)
        settle(40)
        println("HOME2 " + Harness.visibleTexts(h2.window.decorView))
    }
}
