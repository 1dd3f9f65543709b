/*
 * Drives phone sign-up through the real login screen against the stub server that Harness starts
 * before each test and stops after it. The first test takes the successful path: it picks a
 * country and a mobile network from the flag picker dialog, fills in phone and referrer, accepts
 * the policy and enters the PIN from the SMS. The second test walks through the validation
 * messages in the order the sign-up button reports them.
 */
package com.draverel.driver.onboarding

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.draverel.driver.Harness
import com.draverel.driver.R
import com.draverel.driver.ui.activities.ToDoActivity
import com.draverel.driver.ui.fragments.CountryFlagsDialogFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSettings

/** Sign up by phone: country and operator pickers, referrer, PIN from the SMS, registration, next screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SignUpTest {
    /**
     * Overlay permission is reported as granted so that the start-up routing does not send the new
     * driver to the overlay permission screen instead of the checklist.
     */
    @Before fun setUp() { Harness.startServer(); ShadowSettings.setCanDrawOverlays(true) }
    @After fun tearDown() { Harness.stopServer() }

    /**
     * Opens the picker behind the given view and taps the given row. The search keeps only a
     * CountryFlagsDialogFragment whose view exists, so a dialog still being created is skipped.
     * The method returns only after that view is gone, so the next pick finds a fresh dialog.
     */
    private fun pick(screen: Activity, picker: Int, row: Int) {
        Harness.tap(screen.findViewById(picker))
        var dialog: DialogFragment? = null
        Harness.waitUntil("picker") {
            dialog = (screen as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments
                .filterIsInstance<CountryFlagsDialogFragment>().firstOrNull { it.view != null }
            dialog != null
        }
        Harness.tapItem(dialog!!.requireView().findViewById<RecyclerView>(R.id.recyclerView), row)
        Harness.waitUntil("picker closed") { dialog!!.view == null }
    }

    @Test
    fun signUpWithCountryOperatorAndReferrerOpensTheChecklist() {
        // The referrer must exist on the server before sign-up; the second test leaves it out and
        // gets the not-registered message.
        Harness.server.addDriver("92", "3009998887", false)
        val login = Harness.startApp()
        pick(login, R.id.countryLayout, 0)
        login.findViewById<EditText>(R.id.etPhone).setText("3451234567")
        // The network picker must be visible once the number is entered, or the pick below could
        // not tap it.
        assertTrue(login.findViewById<View>(R.id.networkLayout).isShown)
        pick(login, R.id.networkLayout, 2)
        login.findViewById<EditText>(R.id.etPhonereffer).setText("3009998887")
        login.findViewById<CheckBox>(R.id.cbPrivacyPolicy).isChecked = true
        Harness.tap(login.findViewById(R.id.btnSignup))
        // Sign-up has succeeded once an activity start is queued on the login screen; follow then
        // moves to it.
        Harness.waitUntil("PIN screen") { shadowOf(login).peekNextStartedActivity() != null }
        val next = Harness.enterPinFromSms(Harness.follow(login))
        assertTrue(next is ToDoActivity)
        Harness.waitForText(next, "Please contact support")
        val driver = Harness.server.driver("92", "3451234567")
        assertEquals("Ufone", driver.telco)
        assertSame(Harness.server.driver("92", "3009998887"), driver.referrer)
    }

    @Test
    fun signUpMistakesShowTheirMessages() {
        val login = Harness.startApp()
        // Each tap meets only the first failing check: empty phone first, then the unchecked
        // policy, then the unregistered referrer.
        Harness.tap(login.findViewById(R.id.btnSignup))
        assertEquals("Please enter a valid phone number", login.findViewById<EditText>(R.id.etPhone).error)
        login.findViewById<EditText>(R.id.etPhone).setText("3451234567")
        Harness.tap(login.findViewById(R.id.btnSignup))
        Harness.waitForText(login, "Please Accept Privacy Policy")
        login.findViewById<CheckBox>(R.id.cbPrivacyPolicy).isChecked = true
        login.findViewById<EditText>(R.id.etPhonereffer).setText("3009998887")
        Harness.tap(login.findViewById(R.id.btnSignup))
        Harness.waitForText(login, "The referrer's number is not registered")
        // A rejected sign-up neither leaves the login screen nor creates the driver on the server.
        assertNull(shadowOf(login).peekNextStartedActivity())
        assertNull(Harness.server.driver("92", "3451234567"))
    }
}
