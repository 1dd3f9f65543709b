/*
 * Starts SplashActivity, directly or through Harness, against the stub server and checks where it
 * leads. The location test reads the permission request that the allow button makes and completes
 * it by hand, because Robolectric shows no system permission prompt. It then checks that cancel
 * ends the app on a second start with permissions denied. The routing tests set stored state,
 * overlay permission or the server's driver record before each start and assert which activity
 * comes up.
 */
package com.draverel.driver.onboarding

import android.Manifest
import android.app.Activity
import android.provider.Settings
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.draverel.driver.Harness
import com.draverel.driver.R
import com.draverel.driver.SharedPrefs
import com.draverel.driver.ui.activities.DrawOverActivity
import com.draverel.driver.ui.activities.HomeActivity
import com.draverel.driver.ui.activities.SuspendActivity
import com.draverel.driver.ui.launcher.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSettings

/** The start: location permission dialog, routing of a logged-in driver, the overlay permission screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SplashTest {
    @Before fun setUp() { Harness.startServer() }
    @After fun tearDown() { Harness.stopServer() }

    /**
     * Waits for the latest alert dialog to be showing, checks its explanation text and returns it
     * so the caller can tap its buttons by id.
     */
    private fun permissionDialog(splash: Activity): android.app.AlertDialog {
        Harness.waitUntil("location permission dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertTrue(Harness.visibleTexts(ShadowAlertDialog.getLatestAlertDialog().window!!.decorView)
            .contains("The app needs your location to receive ride requests and navigate to riders."))
        return ShadowAlertDialog.getLatestAlertDialog() as android.app.AlertDialog
    }

    @Test
    fun locationPermissionAllowGoesOnCancelClosesTheApp() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        Harness.tap(permissionDialog(splash).findViewById<Button>(R.id.allowButton))
        val asked = shadowOf(splash).lastRequestedPermission
        assertEquals(10011, asked.requestCode)
        // Granting through the application shadow and then calling onRequestPermissionsResult
        // replays the user's answer; the zero-filled IntArray means every entry is
        // PERMISSION_GRANTED, which is 0.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*asked.requestedPermissions)
        splash.onRequestPermissionsResult(10011, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        Harness.waitUntil("promo banner") {
            (splash.supportFragmentManager.findFragmentByTag("MyTag") as DialogFragment?)?.view != null
        }
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in asked.requestedPermissions)
        assertFalse(Manifest.permission.ACCESS_BACKGROUND_LOCATION in asked.requestedPermissions)

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(*asked.requestedPermissions)
        // Clears the queue of started activities so the null check below sees only what the second
        // splash starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        val second = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        Harness.tap(permissionDialog(second).findViewById<Button>(R.id.cancelButton))
        // Cancel finishes the splash without opening any other screen.
        assertTrue(second.isFinishing)
        assertEquals(null, shadowOf(second).peekNextStartedActivity())
    }

    @Test
    fun startRoutesALoggedInDriverHomeOrToTheOverlayScreen() {
        assertTrue(Harness.logIn() is HomeActivity)
        // A token saved a day ago at this time of day is refreshed on the way
        SharedPrefs.putLong("tokenTime", System.currentTimeMillis() - 24 * 60 * 60 * 1000L)
        // One day is 24 × 60 × 60 × 1000 = 86,400,000 ms. After the start, the stored time must
        // fall within the last 60,000 ms, which shows it was rewritten during that start.
        assertTrue(Harness.startApp() is HomeActivity)
        assertTrue(SharedPrefs.getLong("tokenTime") > System.currentTimeMillis() - 60 * 1000L)

        // With overlay permission off, the same logged-in start goes to DrawOverActivity.
        ShadowSettings.setCanDrawOverlays(false)
        val overlay = Harness.startApp()
        assertTrue(overlay is DrawOverActivity)
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        Harness.tap(overlay.findViewById(R.id.btnAllow))
        // Allow asks for the system overlay settings of this package, for a result. Receiving
        // RESULT_OK once the permission reads as granted lets the screen move on home.
        val asked = shadowOf(overlay).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.action)
        assertEquals("package:com.draverel.driver", asked.intent.dataString)
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(overlay).receiveResult(asked.intent, Activity.RESULT_OK, null)
        assertTrue(Harness.follow(overlay) is HomeActivity)
    }

    @Test
    fun startRoutesASuspendedDriverToSuspension() {
        Harness.server.addDriver("92", "3007654321", true)
        // The suspension time on the server record alone makes both the log-in and a later start
        // route to SuspendActivity.
        Harness.server.driver("92", "3007654321").suspendedAt = "2026-01-01T00:00:00.000Z"
        assertTrue(Harness.logIn("3007654321") is SuspendActivity)
        assertTrue(Harness.startApp() is SuspendActivity)
    }
}
