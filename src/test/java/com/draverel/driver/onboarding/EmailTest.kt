/*
 * Verifies a driver's e-mail address from the profile screen against the harness server, started
 * and stopped around every test. The test goes from the home drawer to settings and the profile.
 * There an invalid address is rejected, a valid one is submitted, and the PIN arrives on the PIN
 * screen and is confirmed. It then checks the address on the server, in the stored session and on
 * the profile, whose button changes from entering to updating the address.
 */
package com.draverel.driver.onboarding

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.draverel.driver.Harness
import com.draverel.driver.R
import com.draverel.driver.ui.activities.OTPActivity
import com.draverel.driver.user.UserSession
import com.google.android.material.navigation.NavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** E-mail verification from the profile screen: e-mail, PIN from the SMS, verified. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EmailTest {
    @Before fun setUp() { Harness.startServer() }
    @After fun tearDown() { Harness.stopServer() }

    @Test
    fun verifyTheEmailFromTheProfile() {
        val home = Harness.logIn()
        // Opens settings through the drawer's menu item directly. Settings and profile views are
        // then looked up inside the home activity itself, not in new activities.
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_setting, 0)
        Harness.waitUntil("settings") { home.findViewById<android.view.View>(R.id.accountLayout)?.isShown == true }
        Harness.tap(home.findViewById(R.id.accountLayout))
        Harness.waitUntil("profile") { home.findViewById<Button>(R.id.btn_verify)?.isShown == true }
        assertEquals("Enter email address", home.findViewById<Button>(R.id.btn_verify).text.toString())
        Harness.tap(home.findViewById(R.id.btn_verify))
        Harness.waitUntil("e-mail form") { home.findViewById<EditText>(R.id.etEmail)?.isShown == true }
        // An address without a domain must fail with an error on the field and leave the form in
        // place.
        home.findViewById<EditText>(R.id.etEmail).setText("ali.raza@")
        Harness.tap(home.findViewById(R.id.btnSubmit))
        assertEquals("Please enter a valid email address", home.findViewById<EditText>(R.id.etEmail).error)
        home.findViewById<EditText>(R.id.etEmail).setText("ali.raza@example.com")
        Harness.tap(home.findViewById(R.id.btnSubmit))
        // Peeking leaves the started intent queued for follow to open.
        Harness.waitUntil("PIN screen") { org.robolectric.Shadows.shadowOf(home).peekNextStartedActivity() != null }
        val otp = Harness.follow(home)
        assertTrue(otp is OTPActivity)
        Harness.waitForText(otp, "Email Verification")
        val pin = otp.findViewById<EditText>(R.id.otpView)
        // The PIN field fills itself from the SMS, and six characters means the whole PIN has
        // arrived.
        Harness.waitUntil("PIN from the SMS") { pin.text.length == 6 }
        Harness.tap(otp.findViewById(R.id.btnNext))
        Harness.waitUntil("verified") { otp.isFinishing }

        val driver = Harness.server.driver("92", "3001234567")
        assertTrue(driver.emailVerified)
        assertEquals("ali.raza@example.com", driver.email)
        // The stored session must carry the new address too, not only the server.
        assertEquals("ali.raza@example.com", UserSession.loadSession().getUserInfo().email)
        Harness.returnTo(home)
        Harness.waitUntil("profile again") { home.findViewById<Button>(R.id.btn_verify)?.isShown == true }
        assertEquals("Update email address", home.findViewById<Button>(R.id.btn_verify).text.toString())
        assertEquals("ali.raza@example.com", home.findViewById<TextView>(R.id.tv_email_detail).text.toString())
    }
}
