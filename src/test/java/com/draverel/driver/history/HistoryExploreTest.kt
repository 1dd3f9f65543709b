package com.draverel.driver.history

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.draverel.driver.Harness
import com.draverel.driver.R
import com.draverel.driver.stubserver.StubServer
import com.draverel.driver.user.UserSession
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HistoryExploreTest {
    @Before fun setUp() { Harness.startServer() }
    @After fun tearDown() { Harness.stopServer() }

    private fun api(method: String, vararg kv: Pair<String, Any>, path: String = ""): JsonObject {
        val body = Gson().toJsonTree(mapOf("methodName" to method) + kv).asJsonObject
        val c = URL(Harness.server.url() + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.setRequestProperty("Authorization", "Bearer " + UserSession.loadSession().tokenValue)
        c.outputStream.use { it.write(body.toString().toByteArray()) }
        val text = (if (c.responseCode == 200) c.inputStream else c.errorStream).bufferedReader().readText()
        return JsonParser.parseString(text).asJsonObject
    }

    private fun completedRide(): JsonObject {
        val sink = StubServer.pushSink
        StubServer.pushSink = null
        api("driver.available")
        val id = Harness.server.requestRide(31.5204, 74.3587, 31.5254, 74.3587, "Liberty Market", "Main Boulevard")!!
        for (m in listOf("driver.ride.accept", "driver.ride.inride.arrived", "driver.ride.inride.start")) api(m, "rideId" to id)
        val cash = api("driver.ride.inride.end", "rideId" to id).getAsJsonObject("data").getAsJsonObject("ride").get("collectCash").asDouble
        val ride = api("driver.ride.collect", "rideId" to id, "cash" to cash)
        api("driver.ride.rating", "rideId" to id, "rate" to 5)
        api("driver.unavailable")
        api("", "rideId" to id, "action" to "rate", "rate" to 4, path = "rider")
        StubServer.pushSink = sink
        return ride.getAsJsonObject("data").getAsJsonObject("ride")
    }

    private fun openFromDrawer(home: FragmentActivity, item: Int) {
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        Harness.waitUntil("drawer closes", 3000) { false.also { } ; true }
        repeat(10) { Harness.waitUntil("x") { true } }
    }

    private fun settle() = repeat(20) { Harness.waitUntil("x") { true } }

    @Test
    fun explore() {
        val home = Harness.logIn() as FragmentActivity
        val root = home.window.decorView
        settle()
        val ride = completedRide()
        repeat(10) { completedRide() }
        openFromDrawer(home, R.id.nav_history)
        settle()
        val frag = home.supportFragmentManager.findFragmentById(R.id.containerFrame)!!
        val list = frag.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.listView)
        println("COUNT1 " + list.adapter!!.itemCount)
        val sv = frag.requireView().findViewById<androidx.core.widget.NestedScrollView>(R.id.nestedSV)
        println("SV h=" + sv.height + " child=" + sv.getChildAt(0).height)
        sv.scrollTo(0, sv.getChildAt(0).height)
        settle()
        println("COUNT2 " + list.adapter!!.itemCount)
        val cal = frag.requireView().findViewById<devs.mulham.horizontalcalendar.HorizontalCalendarView>(R.id.calendarView)
        val sel = cal.adapter!!.selectedPosition
        Harness.tapItem(cal, sel - 1)
        settle()
        println("TEXTS yesterday " + Harness.visibleTexts(root))
        Harness.tapItem(cal, sel)
        settle()
        println("COUNT3 " + list.adapter!!.itemCount + " " + Harness.visibleTexts(root).take(30))
        Harness.tapItem(list, 10)
        settle()
        val det = home.supportFragmentManager.findFragmentById(R.id.containerFrame)!!
        println("DETAIL " + det + " " + Harness.visibleTexts(root))
        Harness.tap(det.requireView().findViewById(R.id.dispute_button))
        settle()
        val dlg = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        println("DIALOG " + dlg + " " + dlg?.isShowing + " " + Harness.visibleTexts(dlg.window!!.decorView))
        Harness.tap(dlg.findViewById(R.id.firstReasonRadio))
        dlg.findViewById<android.widget.EditText>(R.id.firstReasonInput).setText("The fare was 500, not 332")
        Harness.tap(dlg.findViewById(R.id.dispute_submit_button))
        settle()
        val dlg2 = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        println("DIALOG2 " + dlg2 + " " + dlg2?.isShowing + " " + Harness.visibleTexts(dlg2.window!!.decorView) + " first showing " + dlg.isShowing)
        println("DETAIL2 " + Harness.visibleTexts(root))
        Harness.tap(dlg2.findViewById(R.id.yes_cancel_ride))
        settle()
        home.onBackPressed()
        settle()
        println("BACK " + home.supportFragmentManager.findFragmentById(R.id.containerFrame) + Harness.visibleTexts(root))
    }
}
