/*
 * Drives the onboarding checklist through Robolectric against the harness server, which setUp
 * starts and tearDown stops around every test. One test checks that a driver with open items lands
 * on the checklist, that each rejected row opens its own screen and that the support button dials.
 * The other logs out and then logs a second driver in. It completes that driver's checklist on the
 * server and reloads the checklist into home.
 */
package com.draverel.driver.onboarding

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import com.draverel.driver.Harness
import com.draverel.driver.R
import com.draverel.driver.SharedPrefs
import com.draverel.driver.ui.activities.AccountUpdateActivity
import com.draverel.driver.ui.activities.DriverTrainingActivity
import com.draverel.driver.ui.activities.HomeActivity
import com.draverel.driver.ui.activities.LoginActivity
import com.draverel.driver.ui.activities.ToDoActivity
import com.draverel.driver.ui.activities.ToDoDocumentActivity
import com.draverel.driver.ui.activities.ToDoVehicleActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog

/** The onboarding checklist (also where the start routes a driver with open items): statuses from the server,
 *  its rows, support call, log out, all verified → home. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChecklistTest {
    @Before fun setUp() { Harness.startServer() }
    @After fun tearDown() { Harness.stopServer() }

    @Test
    fun checklistRowsOpenTheirScreensAndSupportIsCalled() {
        // Logging in with ready = false leaves checklist items open, so the login itself ends on
        // the checklist, and starting the app again must route there too.
        assertTrue(Harness.logIn(ready = false) is ToDoActivity)
        val todo = Harness.startApp()
        assertTrue(todo is ToDoActivity)
        // Seeing the support text means the statuses have come back from the server, and only then
        // are the rejected marks of rows 1, 2, 3, 5 and 8 checked.
        Harness.waitForText(todo, "Please contact support \n@+924211112222")
        for (row in listOf(R.id.ivItem1Reject, R.id.ivItem2Reject, R.id.ivItem3Reject, R.id.ivItem5Reject, R.id.ivItem8Reject))
            assertTrue(todo.findViewById<View>(row).isShown)
        val rows = mapOf(R.id.rlToDoItem1 to AccountUpdateActivity::class.java, R.id.rlToDoItem2 to ToDoDocumentActivity::class.java,
            R.id.rlToDoItem3 to ToDoDocumentActivity::class.java, R.id.rlToDoItem5 to DriverTrainingActivity::class.java,
            R.id.rlToDoItem8 to ToDoVehicleActivity::class.java)
        // nextStartedActivity removes the intent it returns, so each pass sees only the screen its
        // own tap opened, in map order.
        for ((row, screen) in rows) {
            Harness.tap(todo.findViewById(row))
            assertEquals(screen.name, shadowOf(todo).nextStartedActivity.component!!.className)
        }
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call
        // itself.
        Harness.tap(todo.findViewById(R.id.btnContact))
        val dial = shadowOf(todo).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+924211112222", dial.dataString)
    }

    @Test
    fun logOutEndsTheSessionThenAllVerifiedOpensHome() {
        val todo = Harness.logIn(ready = false)
        Harness.waitForText(todo, "Please contact support")
        Harness.tap(todo.findViewById(R.id.tvLogout))
        // Logging out asks for confirmation first, and only the positive button ends the session
        // and returns to login.
        val confirm = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        Harness.tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE))
        assertEquals(LoginActivity::class.java.name, shadowOf(todo).nextStartedActivity.component!!.className)
        assertFalse(SharedPrefs.getBooleanWithDefault("IsLoggedIn", false))
        assertTrue(Harness.startApp() is LoginActivity)

        // A second driver, so the home case starts from a fresh login after the logout above.
        val other = Harness.logIn("3007777888", ready = false)
        Harness.waitForText(other, "Please contact support")
        // The checklist is completed on the server only, so the screen notices it only after the
        // reload button fetches the statuses again.
        Harness.server.completeChecklist(Harness.server.driver("92", "3007777888"))
        Harness.tap(other.findViewById(R.id.ibReload))
        // Peeking leaves the intent queued, so follow below can still open it.
        Harness.waitUntil("home") { shadowOf(other).peekNextStartedActivity() != null }
        assertTrue(Harness.follow(other) is HomeActivity)
        assertTrue(SharedPrefs.getBooleanWithDefault("tododone", false))
    }
}
