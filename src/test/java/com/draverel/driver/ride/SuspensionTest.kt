/*
 * Checks how the app reacts when the stub server marks the logged-in driver as suspended or
 * blocked, when the session has ended, and when the driver logs out from the drawer. Each test
 * reaches home through logInToHome and changes the driver's record or sessions on the server. It
 * then flips the availability switch, so the app's next call meets the new state and opens the
 * matching screen. Suspension screens are followed through their own flows: the low-balance top-up
 * with a failed and then a retried balance load, and the cancel countdown that returns to the
 * splash.
 */
package com.draverel.driver.ride

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import com.draverel.driver.Harness
import com.draverel.driver.R
import com.draverel.driver.SharedPrefs
import com.draverel.driver.SuspendByCancelActivity
import com.draverel.driver.api.SuspensionInfo
import com.draverel.driver.stubserver.State
import com.draverel.driver.ui.activities.BlockActivity
import com.draverel.driver.ui.activities.HomeActivity
import com.draverel.driver.ui.activities.LoginActivity
import com.draverel.driver.ui.activities.SuspendActivity
import com.draverel.driver.ui.activities.SuspendAddAmountActivity
import com.draverel.driver.ui.launcher.SplashActivity
import com.draverel.driver.user.UserSession
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** What the server's session codes do to a driver on the home screen: suspension, block, end of session; log out. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SuspensionTest {
    @Before fun setUp() { Harness.startServer() }
    @After fun tearDown() { Harness.stopServer() }

    private val driver get() = Harness.server.driver("92", "3001234567")


    /** The driver flips the availability switch; returns the screen the server's answer opens. */
    private fun goOnline(home: Activity): Activity {
        Harness.tap(home.findViewById<SwitchCompat>(R.id.availability_switch))
        // Any started activity ends the wait; callers assert which one it was.
        Harness.waitUntil("next screen") { shadowOf(home).peekNextStartedActivity() != null }
        return Harness.follow(home)
    }

    @Test
    fun lowBalanceSuspensionOffersTopUpAndLetsTheDriverBackOnceToppedUp() {
        val home = logInToHome()
        // The server record changes only after log-in, so the switch tap is the first call to meet
        // the suspension.
        driver.suspendedAt = "2026-01-01T00:00:00.000Z"
        val suspend = goOnline(home)
        assertTrue(suspend is SuspendActivity)
        Harness.waitForText(suspend, "Your account is suspended due to low balance  0 PKR")
        Harness.waitUntil("top-up offered") { suspend.findViewById<View>(R.id.cv_add_amount).isShown }
        Harness.server.unreachable = true // back to the screen on a weak network: the balance doesn't come
        Harness.returnTo(suspend)
        // With the server unreachable the balance load fails; the wait ends once no dialog, such
        // as its loader, is showing.
        Harness.waitUntil("balance failed") { ShadowDialog.getShownDialogs().none { it.isShowing } }
        Harness.server.unreachable = false
        // The refresh control retries with the server reachable again, which brings back both the
        // support and top-up controls.
        Harness.tap(suspend.findViewById(R.id.rl_refresh))
        Harness.waitUntil("contact and top-up") { suspend.findViewById<View>(R.id.btnContactSupport).isShown && suspend.findViewById<View>(R.id.cv_add_amount).isShown }
        Harness.tap(suspend.findViewById(R.id.cv_add_amount))
        val topUp = Harness.rotate(Harness.follow(suspend)) // the phone is turned on the top-up screen
        assertTrue(topUp is SuspendAddAmountActivity)
        Harness.waitUntil("top-up methods") { Harness.texts(topUp).isNotEmpty() }
        driver.suspendedAt = null // the top-up brought the balance back up
        topUp.onBackPressed() // one Back leaves the top-up screen
        assertTrue(topUp.isFinishing)
        Harness.returnTo(suspend)
        // Back on the suspension screen, the reload finds no suspension and queues HomeActivity.
        Harness.waitUntil("home") { shadowOf(suspend).peekNextStartedActivity()?.component?.className == HomeActivity::class.java.name }
    }

    @Test
    fun cancelSuspensionCountsDownBackToTheStart() {
        val home = logInToHome()
        // Setting the cancel-suspension time to now starts a full countdown; the expected text
        // leaves out the last digit of the seconds, so it holds across ten seconds of it.
        driver.cancelSuspendedAt = System.currentTimeMillis()
        val countdown = goOnline(home)
        assertTrue(countdown is SuspendByCancelActivity)
        Harness.waitForText(countdown, "00:14:5")
        // Advancing 900 s, the same length given as totalSeconds below, runs the countdown out,
        // after which the screen starts SplashActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(900))
        assertEquals(SplashActivity::class.java.name, shadowOf(countdown).nextStartedActivity.component!!.className)
        // Opened again once the suspension has run out, it lets the driver go on
        val ranOut = Gson().fromJson("{suspendedForCancelAT: '${System.currentTimeMillis() - 901_000}', totalSeconds: 900}", SuspensionInfo::class.java)
        // The start lies 901,000 ms in the past against 900 s in total, so the suspension ended
        // one second before the screen opens; the copied intent keeps the countdown's other
        // extras.
        val reopened = Robolectric.buildActivity(SuspendByCancelActivity::class.java, Intent(countdown.intent).putExtra("suspended_data", ranOut)).setup().get()
        // Two seconds of looper time are enough for the screen to move straight on to
        // SplashActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(SplashActivity::class.java.name, shadowOf(reopened).nextStartedActivity.component!!.className)
    }

    @Test
    fun blockedAccountShowsTheBlockScreen() {
        val home = logInToHome()
        // Once the driver is blocked on the server, the switch tap opens BlockActivity with the
        // support text from State.
        driver.blocked = true
        val block = goOnline(home)
        assertTrue(block is BlockActivity)
        Harness.waitForText(block, State.SUPPORT)
    }

    @Test
    fun endedSessionShowsTheLogoutDialogAndLogsOut() {
        val home = logInToHome()
        // Revoking every stored session ends this driver's session whichever one the app holds.
        Harness.server.state.sessions.values.forEach { it.revoked = true }
        Harness.tap(home.findViewById<SwitchCompat>(R.id.availability_switch))
        Harness.waitUntil("logout dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals(home.getString(R.string.logout_alert_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        // The log-in screen is started from the application context, not from home, so the
        // application's queue is the one read here.
        Harness.waitUntil("log-in screen") { shadowOf(home.application).peekNextStartedActivity() != null }
        assertTrue(Harness.follow() is LoginActivity)
        // The logged-in flag must be cleared; a key that is absent also reads false through the
        // default.
        assertTrue(!SharedPrefs.getBooleanWithDefault("IsLoggedIn", false))
    }

    @Test
    fun logOutFromTheDrawerClearsTheSession() {
        val home = logInToHome()
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_logout, 0)
        Harness.waitUntil("confirmation") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // Confirming with the positive button carries out the log-out.
        Harness.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE))
        Harness.waitUntil("log-in screen") { shadowOf(home.application).peekNextStartedActivity() != null }
        assertTrue(Harness.follow() is LoginActivity)
        assertTrue(!SharedPrefs.getBooleanWithDefault("IsLoggedIn", false))
        // Log-out also drops the stored user info from the session.
        assertNull(UserSession.loadSession().userInfo)
    }
}
