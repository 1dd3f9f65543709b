/*
 * Uploads identity documents from the checklist's document row against the harness server, started
 * and stopped around every test. openDocuments reaches the document list, and wizard walks the ID
 * card or licence wizard through front photo, back photo and details. expiry fills a date field
 * through its picker. Both tests then read the stored number, files and status back from the
 * server. The police clearance uses a single-page upload screen instead, where an upload without
 * an expiry date is rejected before the real one goes through.
 */
package com.draverel.driver.onboarding

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.draverel.driver.Harness
import com.draverel.driver.R
import com.draverel.driver.ui.activities.DocumentUploadActivity
import com.draverel.driver.ui.activities.DocumentUploadWidgetActivity
import com.draverel.driver.ui.activities.ToDoDocumentActivity
import com.draverel.driver.ui.fragments.DocumentUploadFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

/** Identity documents from the checklist: status list, the ID card and licence wizard, the police clearance. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DocumentsTest {
    @Before fun setUp() { Harness.startServer() }
    @After fun tearDown() { Harness.stopServer() }

    /**
     * Row 2 of the checklist opens the document list, and the wait ends once the ID card button is
     * shown, which every later tap needs.
     */
    private fun openDocuments(): Activity {
        val todo = Harness.logIn(ready = false)
        Harness.waitForText(todo, "Please contact support")
        Harness.tap(todo.findViewById(R.id.rlToDoItem2))
        val docs = Harness.follow(todo)
        assertTrue(docs is ToDoDocumentActivity)
        Harness.waitUntil("document list") { docs.findViewById<Button>(R.id.idcardImgFront)?.isShown == true }
        return docs
    }

    /**
     * Sets a date four years ahead so the expiry lies in the future, and checks that the field
     * shows it in ISO form. DatePickerDialog counts months from zero, so monthValue - 1 is passed:
     * a day in May has monthValue 5, goes to the picker as 4 and must come back as yyyy-05-dd in
     * the field.
     */
    private fun expiry(screen: Activity, field: TextView) {
        Harness.tap(field)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        val day = LocalDate.now().plusYears(4)
        picker.updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
        Harness.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE))
        assertEquals(day.toString(), field.text.toString())
    }

    /**
     * Walks one document through the wizard. Next without a front image must show its prompt, then
     * comes the front photo, Next, the back photo, Next and the details step. The details fields
     * live in the view of the DocumentUploadFragment, so it is looked up in the fragment manager.
     * The wizard finishing marks the upload done, and returnTo brings the list back to the front.
     */
    private fun wizard(docs: Activity, button: Int, number: String) {
        Harness.tap(docs.findViewById(button))
        val wizard = Harness.follow(docs)
        assertTrue(wizard is DocumentUploadWidgetActivity)
        Harness.tap(wizard.findViewById(R.id.btnNext))
        Harness.waitForText(wizard, "Please add the front image")
        Harness.tap(wizard.findViewById(R.id.tvAddFrontImage))
        Harness.takePhoto(wizard)
        Harness.tap(wizard.findViewById(R.id.btnNext))
        Harness.tap(wizard.findViewById(R.id.tvUpdateBackPic))
        Harness.takePhoto(wizard)
        Harness.tap(wizard.findViewById(R.id.btnNext))
        val last = (wizard as FragmentActivity).supportFragmentManager.fragments.first { it is DocumentUploadFragment }.requireView()
        Harness.type(last.findViewById(R.id.etCardNumber), number)
        expiry(wizard, last.findViewById(R.id.etExpiryDate))
        Harness.tap(last.findViewById(R.id.btnUpload))
        Harness.waitUntil("uploaded") { wizard.isFinishing }
        Harness.returnTo(docs)
    }

    @Test
    fun idCardAndLicenceThroughTheWizard() {
        val docs = openDocuments()
        // Before any upload the button reads Upload, and after the wizard it must read Submitted.
        assertEquals("Upload", docs.findViewById<Button>(R.id.idcardImgFront).text.toString())
        wizard(docs, R.id.idcardImgFront, "3520212345671")
        Harness.waitForText(docs, "Status: verified")
        assertEquals("Submitted", docs.findViewById<Button>(R.id.idcardImgFront).text.toString())
        wizard(docs, R.id.licenseImg, "99887766")
        Harness.waitUntil("licence verified") { docs.findViewById<TextView>(R.id.tv_license_status).text.toString() == "Status: verified" }

        val driver = Harness.server.driver("92", "3001234567")
        // The card number is typed as 13 bare digits and stored grouped 5-7-1 with dashes. Two
        // files for each document are its front and back photos.
        assertEquals("35202-1234567-1", driver.docs["idcard"]!!.properties["number"])
        assertEquals(2, driver.docs["idcard"]!!.files.size)
        assertEquals("99887766", driver.docs["drivinglicense"]!!.properties["number"])
        assertEquals(2, driver.docs["drivinglicense"]!!.files.size)
        assertEquals("verified", driver.docStatus("drivinglicense"))
    }

    @Test
    fun policeClearanceUpload() {
        val docs = openDocuments()
        Harness.tap(docs.findViewById(R.id.policeImg))
        val police = Harness.follow(docs)
        assertTrue(police is DocumentUploadActivity)
        Harness.tap(police.findViewById(R.id.tvUpdatePic))
        Harness.pickFromGallery(police)
        // A number but no expiry date, so the first upload must stop on the expiry error.
        police.findViewById<EditText>(R.id.etCardNumber).setText("PC-2026-4411")
        Harness.tap(police.findViewById(R.id.btnUpload))
        assertEquals("Please enter the expiry date", police.findViewById<TextView>(R.id.etExpiryDate).error)
        expiry(police, police.findViewById(R.id.etExpiryDate))
        Harness.tap(police.findViewById(R.id.btnUpload))
        Harness.waitForText(police, "Document uploaded successfully")
        assertEquals("verified", Harness.server.driver("92", "3001234567").docStatus("policeclearance"))
        // This screen stays open after a successful upload, so the test finishes it itself before
        // going back.
        police.finish()
        Harness.returnTo(docs)
        // The list shows the new status only after it refreshes, hence a wait instead of a direct
        // check.
        Harness.waitUntil("police status") { docs.findViewById<TextView>(R.id.tv_police_status).text.toString() == "Status: verified" }
    }
}
