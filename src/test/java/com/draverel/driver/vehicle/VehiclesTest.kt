/*
 * Checks the vehicle screens end to end through the real UI, with the driver's data held by the
 * Harness test server. Each test logs in a driver through Harness and reaches the vehicle screens
 * from either the checklist or the settings drawer. It acts on spinners, checkboxes, the opt-in
 * switch and picture cards, then checks the result twice: once on screen and once on the server,
 * read back through api calls. Some cases are forced by changing shared state directly, such as
 * the shadowed network status or the server's vehicle list. Picture uploads are driven by
 * answering the chooser intent with a temporary file of a chosen size.
 */
package com.draverel.driver.vehicle

import android.app.Activity
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.draverel.driver.Harness
import com.draverel.driver.Harness.api
import com.draverel.driver.Harness.tap
import com.draverel.driver.Harness.visibleTexts
import com.draverel.driver.Harness.waitUntil
import com.draverel.driver.R
import com.draverel.driver.services.FileUploadService
import com.draverel.driver.ui.activities.ToDoVehicleActivity
import com.draverel.driver.ui.fragments.VehicleAddFragment
import com.google.android.material.navigation.NavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.RandomAccessFile

/** Vehicles (jobs 18-19): list and details, activate, opt in/out, documents and their upload queue, add a vehicle. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VehiclesTest {
    @Before fun setUp() { Harness.startServer() }
    @After fun tearDown() { Harness.stopServer() }

    /**
     * Reads the vehicle list straight from the server over the API, so assertions on it check what
     * was saved, not what is drawn.
     */
    private fun vehicles() = api("driver.vehicle.list").getAsJsonObject("data").getAsJsonArray("vehicles").map { it.asJsonObject }

    /**
     * Registers a vehicle for the logged-in driver without the UI. The reply carries
     * data.vehicle.id, which vehicleScreenWithoutPictures passes on to activate that vehicle.
     */
    private fun addOnServer(plate: String) =
        api("driver.vehicle.add", "vehicleModelId" to "mo11", "vehicleModelYearId" to "yr2", "licensePlate" to plate)

    /** Checklist → vehicle row → the vehicle screens of ToDoVehicleActivity. */
    private fun openFromChecklist(): ToDoVehicleActivity {
        // With ready = false, the activity returned is expected to show the checklist, and the
        // next wait checks for its vehicle row.
        val todo = Harness.logIn(ready = false)
        waitUntil("checklist") { todo.findViewById<View>(R.id.rlToDoItem8).isShown }
        tap(todo.findViewById(R.id.rlToDoItem8))
        return Harness.follow(todo) as ToDoVehicleActivity
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun addVehicleFromChecklist() {
        val opened = openFromChecklist()
        waitUntil("add screen") { opened.supportFragmentManager.fragments.any { it is VehicleAddFragment } }
        // Rotating recreates the activity, so every later lookup must use the returned host, not
        // the activity that was opened first.
        val host = Harness.rotate(opened) as ToDoVehicleActivity // the phone is turned: the list and add screens are kept
        // The add fragment after the rotation is a new instance, so the test waits until it has
        // its vehicle options again before touching the spinners.
        waitUntil("add screen with its options") {
            host.supportFragmentManager.fragments.filterIsInstance<VehicleAddFragment>().firstOrNull()?.vehicleOptions != null
        }
        // Two back-stack entries mean both the list screen and the add screen survived the
        // rotation.
        assertEquals(2, host.supportFragmentManager.backStackEntryCount)
        val brand = host.findViewById<Spinner>(R.id.brandName)
        val model = host.findViewById<Spinner>(R.id.model)
        assertEquals(listOf("Toyota", "Honda", "Suzuki"), (0 until brand.count).map { brand.getItemAtPosition(it).toString() })
        brand.setSelection(1)
        // Picking the second brand loads that brand's models. Waiting for the expected first model
        // keeps the next selection from landing on the previous brand's list.
        waitUntil("Honda's models") { model.count > 0 && model.getItemAtPosition(0).toString() == "City" }
        // Model index 1 and colour index 2 are the values that must come back in the saved
        // vehicle's model and color fields in the check further down.
        model.setSelection(1)
        host.findViewById<Spinner>(R.id.color).setSelection(2)

        tap(host.findViewById(R.id.tvAddVehicle))
        Harness.waitForText(host, "Plate Number could not be empty.")
        // The empty plate is refused in the app, so no vehicle reaches the server.
        assertTrue(vehicles().isEmpty())

        // The plate is typed in lower case, and both the screen and the server record must show it
        // upper-cased.
        host.findViewById<EditText>(R.id.etLicensePlate).setText("lex-2024")
        tap(host.findViewById(R.id.tvAddVehicle))
        waitUntil("the new vehicle on the vehicle screen") {
            // The safe call with == true treats a view that is not inflated yet as not ready,
            // instead of throwing.
            host.findViewById<TextView>(R.id.licensePlateText)?.isShown == true && text(host, R.id.licensePlateText) == "LEX-2024"
        }
        assertEquals("Honda", text(host, R.id.brandText))
        val v = vehicles().single()
        assertEquals(listOf("LEX-2024", "Honda", "Civic", "Silver"), listOf("licensePlate", "brand", "model", "color").map { v[it].asString })
        val list = host.findViewById<RecyclerView>(R.id.recyclerView)
        // Both counts are needed: itemCount shows that the adapter has the row, and childCount
        // shows that the row has been laid out, so its texts can be read.
        waitUntil("vehicle list") { list.adapter?.itemCount == 1 && list.childCount == 1 }
        assertTrue("LEX-2024" in visibleTexts(list))
    }

    /** Home → drawer → Settings → Vehicles. */
    private fun openFromSettings(home: FragmentActivity): RecyclerView {
        // The menu action is triggered directly, so the drawer never has to be opened.
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_setting, 0)
        waitUntil("settings") { home.findViewById<View>(R.id.layoutVehicle)?.isShown == true }
        tap(home.findViewById(R.id.layoutVehicle))
        waitUntil("vehicle screen") { home.findViewById<View>(R.id.documentsLayout)?.isShown == true }
        return home.findViewById(R.id.recyclerView)
    }

    @Test
    fun vehiclesFromSettingsListActivateOptIn() {
        // This driver already owns one active vehicle. Adding a second one on the server gives the
        // two list rows waited for below.
        val home = Harness.logIn() as FragmentActivity
        addOnServer("LEB-7788")
        val list = openFromSettings(home)
        waitUntil("vehicle list") { list.childCount == 2 }
        // 48: the shown (active) vehicle
        assertEquals(listOf("Toyota", "Class: Comfort", "LEA-4567", "Status: verified"),
            listOf(R.id.brandText, R.id.classTypeText, R.id.licensePlateText, R.id.vehicleStatusText).map { text(home, it) })
        assertTrue(visibleTexts(list).containsAll(listOf("Honda", "LEB-7788")))

        // 29: activate the second vehicle; the list is redrawn from the reply
        val second = (0 until 2).map { list.getChildAt(it) }.first { "LEB-7788" in visibleTexts(it) }
        tap(second.findViewById<CheckBox>(R.id.vehicleCheckBox))
        // The server is polled first. The screen is checked only in the next wait, once the
        // activation has been stored.
        waitUntil("activated") { vehicles().first { it["licensePlate"].asString == "LEB-7788" }["isActive"].asBoolean }
        waitUntil("list redrawn") {
            (0 until list.childCount).map { list.getChildAt(it) }.all {
                // Each row's checkbox must be checked exactly when that row is the newly activated
                // vehicle, so exactly one row ends up checked.
                it.findViewById<CheckBox>(R.id.vehicleCheckBox).isChecked == ("LEB-7788" in visibleTexts(it))
            }
        }
        // Activation is exclusive on the server: the vehicle that was active before has been
        // turned off.
        assertEquals(1, vehicles().count { it["isActive"].asBoolean })

        // 78 / 79: opt in, then out
        val switch = home.findViewById<SwitchCompat>(R.id.optInSwitch)
        // an opt-in that fails, offline or refused by the server, leaves the switch able to retry
        val network = home.getSystemService(ConnectivityManager::class.java).let { it.getNetworkInfo(it.allNetworks[0])!! }
        // The test expects the tap below to be refused with the offline message while this network
        // reports DISCONNECTED.
        shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED)
        tap(switch)
        Harness.waitForText(home, "No internet connection")
        shadowOf(network).setConnectionStatus(NetworkInfo.State.CONNECTED)
        val cars = Harness.server.driver("92", "3001234567").vehicles
        // The list is copied before it is cleared, so the vehicles can be put back after the
        // "Vehicle not found" reply forced by the empty list.
        val gone = cars.toList().also { cars.clear() }
        tap(switch)
        Harness.waitForText(home, "Vehicle not found")
        cars.addAll(gone)
        // After both failed attempts the switch is still off, so the next tap is a fresh opt-in.
        assertTrue(!switch.isChecked)
        tap(switch)
        // Both the status text and the switch must agree before the server value is checked.
        waitUntil("opted in") { text(home, R.id.optInStatusText) == "Opted in" && switch.isChecked }
        assertTrue(vehicles().first { it["licensePlate"].asString == "LEA-4567" }["isOptIn"].asBoolean)
        tap(switch)
        waitUntil("opted out") { text(home, R.id.optInStatusText) == "Opted out" && !switch.isChecked }
        assertTrue(!vehicles().first { it["licensePlate"].asString == "LEA-4567" }["isOptIn"].asBoolean)
    }

    /** Lets the app's chooser resolve, as on a phone with a gallery. */
    private fun galleryInstalled() {
        // Registers an activity that answers ACTION_CHOOSER, so the chooser intent the app starts
        // resolves to a target.
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        val gallery = ComponentName("com.example.gallery", "com.example.gallery.Pick")
        pm.addActivityIfNotPresent(gallery)
        pm.addIntentFilterForActivity(gallery, IntentFilter(Intent.ACTION_CHOOSER).apply { addCategory(Intent.CATEGORY_DEFAULT) })
    }

    /** Taps a picture card and picks [picture] in the gallery. */
    private fun pick(host: Activity, card: Int, picture: File) {
        tap(host.findViewById(card))
        // Takes the start-for-result that the card tap recorded, and checks that it is a chooser.
        val asked = shadowOf(host).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, asked.intent.action)
        // Delivers RESULT_OK with the file's Uri as data, as a gallery would when returning the
        // picked picture.
        shadowOf(host).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        waitUntil("picked") { true }
    }

    /**
     * Makes a file of the requested size in MiB. For example, 0.2 gives 0.2 × 1048576 = 209715
     * bytes, and 12.4 gives 13002342 bytes, which is above 7 × 1048576 = 7340032.
     */
    private fun picture(mb: Double) = File.createTempFile("car", ".jpg").apply {
        RandomAccessFile(this, "rw").use { it.setLength((mb * 1024 * 1024).toLong()) }
    }

    /** A driver whose active vehicle has no pictures yet, on its vehicle screen. */
    private fun vehicleScreenWithoutPictures(): FragmentActivity {
        val home = Harness.logIn() as FragmentActivity
        // The new vehicle is activated on the server, so the vehicle screen shows a vehicle with
        // no documents.
        api("driver.vehicle.active", "vehicleId" to addOnServer("LEC-1001").getAsJsonObject("data").getAsJsonObject("vehicle")["id"].asString)
        galleryInstalled()
        openFromSettings(home)
        return home
    }

    @Test
    fun vehiclePicturesGoThroughTheUploadQueue() {
        val host = vehicleScreenWithoutPictures()
        assertEquals("Notuploaded", text(host, R.id.vehiclePicturesStatus))
        pick(host, R.id.frontCard, picture(0.2))
        pick(host, R.id.registrationBackCard, picture(0.1))
        // Two picked pictures start only one service; the second file joins the queue.
        assertTrue(Harness.startedServices().single() is FileUploadService)
        // one upload at a time, the other waits in the queue under the notification
        val notification = shadowOf(host.getSystemService(NotificationManager::class.java)).getNotification(111)
        // The title and text extras are joined to check the whole notification in one assertion.
        assertEquals("File Upload\n2 is remaining.", "" + notification.extras["android.title"] + notification.extras["android.text"])
        // the first upload starts with one of the next messages of the main looper
        repeat(20) { if (text(host, R.id.frontStatus) != "Uploading...") shadowOf(Looper.getMainLooper()).runOneTask() }
        assertEquals("Uploading...", text(host, R.id.frontStatus))
        waitUntil("both uploaded") {
            text(host, R.id.frontStatus) == "Uploaded" && text(host, R.id.registrationBackStatus) == "Uploaded"
        }
        // Each uploaded group now shows the default status that a new document has on the server.
        assertEquals(listOf("Processing", "Processing"), listOf(text(host, R.id.vehiclePicturesStatus), text(host, R.id.registrationStatus)))
        val docs = api("user.file.vehicleDocsList", "vehicleId" to vehicles().first { it["licensePlate"].asString == "LEC-1001" }["id"].asString)
            .getAsJsonObject("data").getAsJsonArray("vehicleDocs").map { it.asJsonObject }
        // The server returns the groups in order, each holding one file named for the side that
        // was picked.
        assertEquals(listOf(listOf("front"), listOf("back")), docs.map { g -> g.getAsJsonArray("files").map { it.asJsonObject["name"].asString } })
        // The notification is cancelled once the queue is empty.
        waitUntil("notification gone") { shadowOf(host.getSystemService(NotificationManager::class.java)).getNotification(111) == null }
    }

    @Test
    fun pictureOverSevenMbIsRefused() {
        val host = vehicleScreenWithoutPictures()
        pick(host, R.id.frontCard, picture(12.4))
        Harness.waitForText(host, "Image Size must be less than 7MB")
        // The size check happens before upload, so no service is started and nothing reaches the
        // server.
        assertTrue(Harness.startedServices().isEmpty())
        assertEquals("Notuploaded", text(host, R.id.vehiclePicturesStatus))
        assertTrue(api("user.file.vehicleDocsList", "vehicleId" to vehicles().first { it["licensePlate"].asString == "LEC-1001" }["id"].asString)
            .getAsJsonObject("data").getAsJsonArray("vehicleDocs").all { it.asJsonObject.getAsJsonArray("files").isEmpty })
    }
}
