/*
 * Tests phone login against the harness server, started and stopped around every test. The first
 * test logs in while listening on the HTTP client's logger. It checks that the phone number never
 * reached that log, that home opened and that the app and the server agree on the session. The
 * second test feeds the PIN screen a short PIN and then a wrong six-digit one, and checks that the
 * screen stays put without logging in.
 */
package com.draverel.driver.onboarding

import com.draverel.driver.Harness
import android.view.View
import android.widget.EditText
import com.draverel.driver.R
import com.draverel.driver.SharedPrefs
import com.draverel.driver.ui.activities.HomeActivity
import com.draverel.driver.user.UserSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger

/** Log in by phone: number, PIN from the SMS, sign-in, next screen; a short or wrong PIN. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LogInTest {
    @Before fun setUp() { Harness.startServer() }
    @After fun tearDown() { Harness.stopServer() }

    @Test
    fun logInByPhoneOpensHome() {
        // The HTTP client's log: it must not hold the request and reply bodies (phone, token)
        val logged = ArrayList<String>()
        val httpLog = Logger.getLogger("okhttp3.OkHttpClient")
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { logged.add(record.message) }
            override fun flush() {}
            override fun close() {}
        }
        // ALL lets every record reach the handler. The finally restores WARNING and drops the
        // handler even if login throws, so later tests do not feed this list.
        httpLog.level = Level.ALL
        httpLog.addHandler(handler)
        val home = try { Harness.logIn("3001234567") } finally { httpLog.removeHandler(handler); httpLog.level = Level.WARNING }
        assertTrue(logged.none { "3001234567" in it })
        assertTrue(home is HomeActivity)
        Harness.waitForText(home, "Home")
        assertTrue(SharedPrefs.getBooleanWithDefault("IsLoggedIn", false))
        val driver = Harness.server.driver("92", "3001234567")
        assertEquals(driver.id, UserSession.loadSession().getUserInfo().uid)
        // Beyond the app's own flag, the server must hold an unrevoked session for this very
        // driver.
        assertTrue(Harness.server.state.sessions.values.any { !it.revoked && it.driver == driver })
    }

    @Test
    fun aShortOrWrongPinShowsItsMessageAndStays() {
        Harness.server.addDriver("92", "3001234567", true)
        val otp = Harness.openPinScreen("3001234567")
        val pin = otp.findViewById<EditText>(R.id.otpView)
        Harness.waitUntil("PIN from the SMS") { pin.text.length == 6 }
        // Turns the real PIN P into a six-digit PIN that never matches it: below 899999 it becomes
        // P + 100001, and from 899999 up it becomes P - 799998. For example 123456 gives 223457,
        // and 950000 gives 150002.
        val wrong = (pin.text.toString().toInt() % 899999 + 100001).toString()
        pin.setText("123")
        Harness.tap(otp.findViewById(R.id.btnNext))
        Harness.waitForText(otp, "Please enter the PIN")
        pin.setText(wrong)
        Harness.tap(otp.findViewById(R.id.btnNext))
        Harness.waitForText(otp, "The PIN is not correct")
        // After a wrong PIN the button is enabled again for a retry, and no next screen was
        // started.
        assertTrue(otp.findViewById<View>(R.id.btnNext).isEnabled)
        assertNull(shadowOf(otp).peekNextStartedActivity())
        assertFalse(SharedPrefs.getBooleanWithDefault("IsLoggedIn", false))
    }
}
