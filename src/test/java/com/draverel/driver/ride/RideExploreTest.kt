package com.draverel.driver.ride

import android.widget.ImageButton
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.core.view.GravityCompat
import com.draverel.driver.Harness
import com.draverel.driver.R
import com.draverel.driver.ui.activities.HomeActivity
import com.google.android.material.navigation.NavigationView
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RideExploreTest {
    @Before fun setUp() { Harness.startServer() }
    @After fun tearDown() { Harness.stopServer() }

    @Test
    fun explore() {
        val home = Harness.logIn() as HomeActivity
        val root = home.window.decorView
        Harness.waitUntil("home") { Harness.visibleTexts(root).contains("You are offline") }
        val drawer = home.findViewById<DrawerLayout>(R.id.drawer_layout)
        val nv = home.findViewById<NavigationView>(R.id.nav_view)
        drawer.openDrawer(GravityCompat.START)
        runCatching { Harness.waitUntil("y", 3000) { false } }
        println("DRAWER " + Harness.visibleTexts(nv))
        for (id in listOf(R.id.nav_history, R.id.nav_wallet, R.id.nav_report, R.id.nav_setting, R.id.nav_referral, R.id.nav_support)) {
            drawer.openDrawer(GravityCompat.START)
            nv.menu.performIdentifierAction(id, 0)
            runCatching { Harness.waitUntil("y", 3000) { false } }
            println("SCREEN " + Harness.visibleTexts(root))
            val refresh = home.findViewById<ImageButton>(R.id.btn_refreshWeb)
            println("REFRESH " + refresh.isShown)
            Harness.tap(home.findViewById(R.id.more_back))
            runCatching { Harness.waitUntil("y", 2000) { false } }
            println("BACK " + Harness.visibleTexts(root))
        }
    }
}
