/*
 * Drives a cold start under Robolectric against the Harness test server. The splash screen is
 * built and shows a promo dialog. The test dismisses that dialog, and the activity the splash then
 * starts must be the log-in screen. The texts visible on that screen are printed, and the screen
 * is rendered to an image file for inspection.
 */
package com.draverel.driver.ui

import android.Manifest
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.draverel.driver.Harness
import com.draverel.driver.R
import com.draverel.driver.ui.activities.LoginActivity
import com.draverel.driver.ui.launcher.SplashActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start: application, splash, promo banner, routing to the log-in screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @Before fun setUp() { Harness.startServer() }
    @After fun tearDown() { Harness.stopServer() }

    @Test
    fun startRoutesANewDriverToLogIn() {
        // The location and foreground-service permissions are granted before the splash is built,
        // so none of them is missing when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.FOREGROUND_SERVICE)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var banner: DialogFragment? = null
        Harness.waitUntil("promo banner") {
            // The banner is looked up by its fragment tag on every poll. The wait ends only once
            // its view exists, because the cancel button is found inside that view.
            banner = splash.supportFragmentManager.findFragmentByTag("MyTag") as DialogFragment?
            banner?.view != null
        }
        banner!!.requireView().findViewById<ImageView>(R.id.ivCancel).performClick()
        // Harness.follow needs an activity that the splash has started, so the test first waits
        // until one has been recorded.
        Harness.waitUntil("log-in screen") { shadowOf(splash).peekNextStartedActivity() != null }
        val login = Harness.follow(splash)
        assertTrue(login is LoginActivity)
        val root = login.window.decorView
        Harness.waitUntil("log-in form") { Harness.visibleTexts(root).isNotEmpty() }
        println("Screen " + login.javaClass.simpleName + ": " + Harness.visibleTexts(root))
        Harness.screenshot(root, File("target/screen.png"))
    }
}
