/*
 * Edits a driver's profile, opened from the checklist's first row, against the harness server
 * started and stopped around every test. openProfile returns both the checklist and the profile
 * screen, so a test can check the checklist after the profile closes. choose picks an entry from
 * the list dialogs that open for gender and city. One test saves name, gender, city and birth date
 * and reads them back from the server and session. The other uploads a camera photo, then a
 * gallery picture, and compares them with what the server stored.
 */
package com.draverel.driver.onboarding

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.draverel.driver.Harness
import com.draverel.driver.R
import com.draverel.driver.ui.activities.AccountUpdateActivity
import com.draverel.driver.user.UserSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** Profile from the checklist: edit and save; photo from the camera and from the gallery, uploaded and shown. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileTest {
    @Before fun setUp() { Harness.startServer() }
    @After fun tearDown() { Harness.stopServer() }

    private fun openProfile(): Pair<Activity, Activity> {
        val todo = Harness.logIn(ready = false)
        Harness.waitForText(todo, "Please contact support")
        Harness.tap(todo.findViewById(R.id.rlToDoItem1))
        val profile = Harness.follow(todo)
        assertTrue(profile is AccountUpdateActivity)
        return todo to profile
    }

    /**
     * Taps a field that opens an AppCompat list dialog and clicks the entry at that position,
     * passing no item view, only position and id.
     */
    private fun choose(view: Int, profile: Activity, item: Int) {
        Harness.tap(profile.findViewById(view))
        val list = (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView
        list.performItemClick(null, item, item.toLong())
    }

    @Test
    fun editAndSaveTheProfile() {
        val (todo, profile) = openProfile()
        assertTrue(todo.findViewById<View>(R.id.ivItem1Reject).isShown)
        // Saving with an empty first name must stop on the field error first.
        Harness.tap(profile.findViewById(R.id.tv_update))
        assertEquals("Please enter your first name", profile.findViewById<EditText>(R.id.et_first_name).error)
        profile.findViewById<EditText>(R.id.et_first_name).setText("Bilal")
        profile.findViewById<EditText>(R.id.et_last_name).setText("Ahmed")
        choose(R.id.tv_gender, profile, 0)
        choose(R.id.tv_city, profile, 2)
        Harness.tap(profile.findViewById(R.id.tv_dob))
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // The picker's months are zero-based, so 2 is March and the server must store 1991-03-05.
        picker.updateDate(1991, 2, 5)
        Harness.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE))
        Harness.tap(profile.findViewById(R.id.tv_update))
        Harness.waitUntil("profile saved") { profile.isFinishing }

        val driver = Harness.server.driver("92", "3001234567")
        // Gender entry 0 and city entry 2 are expected to arrive on the server as these values.
        assertEquals(listOf("Bilal", "Ahmed", "male", "Islamabad", "1991-03-05"),
            listOf(driver.firstName, driver.lastName, driver.gender, driver.city, driver.dob))
        assertEquals("Bilal", UserSession.loadSession().getUserInfo().firstName)
        Harness.returnTo(todo)
        // The rejected mark on the profile row goes away only once the checklist reloads its
        // statuses.
        Harness.waitUntil("profile row done") { !todo.findViewById<View>(R.id.ivItem1Reject).isShown }
    }

    @Test
    fun photoFromCameraAndGalleryIsUploadedAndShown() {
        val (_, profile) = openProfile()
        Harness.tap(profile.findViewById(R.id.tv_edit_photo))
        // Robolectric only records the permission request, so the test grants the permissions and
        // delivers the result itself. The zeros in the result array equal PERMISSION_GRANTED.
        val asked = shadowOf(profile).lastRequestedPermission
        assertTrue(Manifest.permission.CAMERA in asked.requestedPermissions)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*asked.requestedPermissions)
        profile.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        Harness.takePhoto(profile)
        Harness.waitForText(profile, "Profile picture uploaded successfully")
        val driver = Harness.server.driver("92", "3001234567")
        // driver is read again by the waits below and its picURL changes with the second upload,
        // so it reflects the server's current record.
        val first = driver.picURL
        assertNotNull(first)
        assertEquals(first, UserSession.loadSession().getUserInfo().picUrl)
        assertNotNull(profile.findViewById<ImageView>(R.id.profileImg).drawable)

        Harness.tap(profile.findViewById(R.id.profileImg))
        val picture = Harness.pickFromGallery(profile)
        Harness.waitUntil("second upload") { driver.picURL != first }
        // The server keys stored files by the last path segment of the picture URL, and the byte
        // count must equal the gallery file's length, so the whole picture was sent.
        assertEquals(picture.length().toInt(), Harness.server.state.files[driver.picURL!!.substringAfterLast('/')]!!.size)
        // The session can take the new URL later than the server does, hence a wait rather than an
        // assertion.
        Harness.waitUntil("the app holds the new picture") { driver.picURL == UserSession.loadSession().getUserInfo().picUrl }
    }
}
