/*
 * Shows the driver a checklist of onboarding items and reloads it from the server each time the
 * screen resumes. loadTodoStatus sends request 59 through ApiController with this activity as the
 * RideCallback. onDriverUpdate then either opens HomeActivity, when every item is complete, or
 * passes the DriverStatus to applyTodoStatus; onRideEvent shows the empty-state text when the
 * request fails. applyTodoStatus styles each row as done, processing or needing action, and
 * reorders the rows by removing and re-adding them, which is why lookups go through viewCache. Row
 * taps open the screen for that item or dial the number kept in helpContact, and logout clears the
 * session behind a confirmation dialog.
 */
package com.draverel.driver.ui.activities

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.SharedPrefs
import com.draverel.driver.api.ErrorResponse
import com.draverel.driver.api.SuccessResponse
import com.draverel.driver.api.model.ApiResponse
import com.draverel.driver.user.UserSession
import com.draverel.driver.api.profile.DriverStatus
import com.draverel.driver.api.profile.DriverSummary
import com.draverel.driver.api2.ApiController
import com.draverel.driver.api2.RideCallback
import com.draverel.driver.utils.CommonUtils
import com.draverel.driver.utils.MessageHelper
import com.draverel.driver.utils.NetworkUtils
import com.draverel.driver.utils.ProgressUtils
import com.draverel.driver.utils.SnackbarUtils

/**
 * Acts as its own RideCallback, so both the success and the error result of the status request
 * come back to this instance.
 */
class ToDoActivity : BaseActivity(), RideCallback {

  /**
   * Support number taken from the latest code-59 response; the dial button and rows 6 and 7 read
   * it when tapped, so it is filled only after a response has arrived.
   */
  var helpContact: String = ""

  // applyTodoStatus moves rows with removeView/addView; a removed row is no longer found in the
  // window, so lookups are kept (as the synthetic view cache did).
  private val viewCache = HashMap<Int, View?>()
  /**
   * Each id is resolved against the window once and the same View is returned afterwards, even
   * after applyTodoStatus has detached it. getOrPut stores a result only when it is non-null, so
   * an id that finds nothing is searched for again on every call instead of being cached as null.
   */
  @Suppress("UNCHECKED_CAST")
  override fun <T : View?> findViewById(id: Int): T = viewCache.getOrPut(id) { super.findViewById<T>(id) } as T

  /**
   * Success path for requests dispatched with this callback. The list container is made visible
   * before the code is checked, so responses with other codes also reveal it but leave the rows
   * unstyled.
   */
  override fun onDriverUpdate(event: SuccessResponse) {

    findViewById<TextView>(R.id.tvNoMoreRide)?.visibility = View.GONE
    findViewById<LinearLayout>(R.id.llContaierToDoItems)?.visibility = View.VISIBLE

    // The body is converted to DriverSummary before the request code is checked, so every success
    // response goes through this conversion, whatever request it answers.
    val data = CommonUtils.deserialize(event.body as ApiResponse<*>, DriverSummary::class.java)

    // response to the request sent in loadTodoStatus
    if (event.code == 59) {
      val todo = data.todo
      // Stored before any branch so that the contact button dials the fresh number, including in
      // the early-exit path below.
      helpContact = todo.driverHelpContact
      findViewById<TextView>(R.id.tvContact).text = "Please contact support \n@${todo.driverHelpContact}\nin case of any issue!"

      // The driver skips the checklist only when all six conditions hold and each document status
      // is exactly "verified". For example, idCardStatus "approved" fails this test, yet
      // applyTodoStatus still gives row 2 the finished style, so the driver stays here with every
      // row looking done.
      if (todo.isDriverVerified) {
        if (todo.isDriverTrainingDone) {
          if (todo.basicProfile && todo.idCardStatus.equals("verified")
            && todo.drivingLicenseStatus.equals("verified")
            && todo.vehicleStatus.equals("verified")) {
            // Saves a flag that the onboarding list is complete; this class only writes it, and
            // reading it is up to other code.
            SharedPrefs.putBoolean("tododone",true)
            val intent = Intent(applicationContext, HomeActivity::class.java)
            startActivity(intent)
            // finish plus return removes this screen from the back stack, so Back from
            // HomeActivity does not land here, and it skips applyTodoStatus for a screen that is
            // closing.
            finish()
            return
          }
        }
      }

      // Reached whenever any condition above fails; the progress indicator from loadTodoStatus is
      // hidden only after the rows are styled.
      applyTodoStatus(todo)
      ProgressUtils.hide()
    }


  }

  /**
   * Error path for the status request: the empty-state text replaces the list. The text stays
   * until the next loadTodoStatus or success response changes the visibilities back.
   */
  override fun onRideEvent(event: ErrorResponse) {
    ProgressUtils.hide()
    findViewById<TextView>(R.id.tvNoMoreRide)?.visibility = View.VISIBLE
    findViewById<LinearLayout>(R.id.llContaierToDoItems)?.visibility = View.GONE

  }

  /**
   * Builds the layout and attaches the click handlers once; the first data load is left to
   * onResume, which runs right after this.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_todo_list)

    findViewById<TextView>(R.id.tvNoMoreRide)?.visibility = View.GONE
    // INVISIBLE rather than GONE keeps the list's space in the layout, so the screen does not jump
    // when the response makes it visible.
    findViewById<LinearLayout>(R.id.llContaierToDoItems)?.visibility = View.INVISIBLE
    setupListeners()

  }

  override fun onResume() {
    super.onResume()
    loadTodoStatus()
  }

  /**
   * Registers the handlers for the contact button, logout, reload and every checklist row. Each
   * lookup uses ?.let, so an id absent from the layout simply gets no handler.
   */
  private fun setupListeners() {
    findViewById<Button>(R.id.btnContact)?.let { button ->
      setSafeOnClickListener(button) {
        applicationContext?.let {
          // ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
          // no call permission is involved.
          val callIntent = Intent(
            Intent.ACTION_DIAL,
            Uri.parse("tel:$helpContact")
          )

          // resolveActivity returns null when no installed app handles the intent; checking it
          // first shows a toast instead of letting startActivity throw ActivityNotFoundException.
          if (callIntent.resolveActivity(applicationContext.packageManager) != null) startActivity(callIntent) else MessageHelper.showToast("No app found to handle this action!")
        }
      }
    }

    findViewById<TextView>(R.id.tvLogout)?.let { view ->
      setSafeOnClickListener(view) {
        confirmLogout()
      }
    }

    findViewById<ImageButton>(R.id.ibReload)?.let { button ->
      setSafeOnClickListener(button) {
        // Goes through the same path as onResume: the progress indicator shows, the list is
        // hidden, and the request is sent again.
        loadTodoStatus()
      }
    }

    findViewById<RelativeLayout>(R.id.rlToDoItem1)?.let { layout ->
      setSafeOnClickListener(layout) {

        // Opens the profile editor with the stored session's user info as "ProfileData", and
        // isComingFromLogin set to false.
        val intent = Intent(applicationContext, AccountUpdateActivity::class.java)
        val session = UserSession.loadSession()
        intent.putExtra(
          "ProfileData",
          session.getUserInfo()
        )
        intent.putExtra("isComingFromLogin", false)
        startActivity(intent)

      }
    }
    findViewById<RelativeLayout>(R.id.rlToDoItem2)?.let { layout ->
      setSafeOnClickListener(layout) {

        val intent = Intent(this@ToDoActivity, ToDoDocumentActivity::class.java)
        startActivity(intent)
      }
    }
    findViewById<RelativeLayout>(R.id.rlToDoItem3)?.let { layout ->
      setSafeOnClickListener(layout) {

        val intent = Intent(this@ToDoActivity, ToDoDocumentActivity::class.java)
        startActivity(intent)
      }
    }
    findViewById<RelativeLayout>(R.id.rlToDoItem5)?.let { layout ->
      setSafeOnClickListener(layout) {

        // Opens DriverTrainingActivity for the training row; once training is done,
        // applyTodoStatus makes this row non-clickable.
        val intent = Intent(this@ToDoActivity,DriverTrainingActivity::class.java)
        startActivity(intent)
      }
    }
    findViewById<RelativeLayout>(R.id.rlToDoItem6)?.let { layout ->
      setSafeOnClickListener(layout) {
        // Rows 6 and 7 have no screen of their own; performClick on the contact button runs its
        // handler, so tapping either row offers the support number in the dialer.
        val btnContact: Button? = findViewById(R.id.btnContact)
        if (btnContact != null) {
          btnContact.performClick()
        }
      }
    }
    findViewById<RelativeLayout>(R.id.rlToDoItem7)?.let { layout ->
      setSafeOnClickListener(layout) {

        val btnContact: Button? = findViewById(R.id.btnContact)
        if (btnContact != null) {
          btnContact.performClick()
        }
      }
    }
    findViewById<RelativeLayout>(R.id.rlToDoItem8)?.let { layout ->
      setSafeOnClickListener(layout) {

        val intent = Intent(this@ToDoActivity,ToDoVehicleActivity::class.java)
        startActivity(intent)
      }
    }
  }

  /**
   * Starts one status fetch. The result arrives later in onDriverUpdate or onRideEvent, which hide
   * the progress indicator, so this method must not hide it.
   */
  private fun loadTodoStatus() {
    ProgressUtils.show(this)

    findViewById<TextView>(R.id.tvNoMoreRide)?.visibility = View.GONE
    // Hides the list while the request is in flight, so rows from an earlier response are not
    // shown as current.
    findViewById<LinearLayout>(R.id.llContaierToDoItems)?.visibility = View.INVISIBLE

    // The two null arguments and code 59 are passed through unchanged; onDriverUpdate matches the
    // code. When getInstanceOrNull returns null, no request is sent and no callback follows.
    ApiController.getInstanceOrNull(this)?.dispatchRequest(null, null, 59, this)
  }

  /**
   * Restyles each row in three passes (done, then processing, then needing action) and, in each
   * block, removes the row and its separator and adds them back at the end of the container. Each
   * row falls into one block per call, so the last pass to touch a row decides where it lands:
   * rows needing action finish at the bottom. For example, basicProfile true with idCardStatus
   * "reject" moves row 1 to the end first and row 2 later, so row 2 sits below row 1. Row 7 is not
   * moved when isOfficeVisitDone is null, so it stays above every moved row.
   */
  fun applyTodoStatus(todo: DriverStatus) {

    findViewById<TextView>(R.id.tvNoMoreRide)?.visibility = View.GONE
    findViewById<LinearLayout>(R.id.llContaierToDoItems)?.visibility = View.VISIBLE

    // First pass: finished rows get the colorPrimaryDark background, the verified icon, a hidden
    // reject marker and clickable turned off.
    if (todo.basicProfile) {
      // Removing before adding is needed because addView throws when the child still has a parent.
      // The separator is moved straight after its row so each pair stays together.
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.removeView(findViewById<RelativeLayout>(R.id.rlToDoItem1))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.addView(findViewById<RelativeLayout>(R.id.rlToDoItem1))

      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.removeView(findViewById<View>(R.id.seperator1))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.addView(findViewById<View>(R.id.seperator1))

      findViewById<RelativeLayout>(R.id.rlToDoItem1)?.setBackgroundColor(
        ContextCompat.getColor(
          this@ToDoActivity, R.color.colorPrimaryDark
        )
      )

      // Turning clickable off after setupListeners has attached handlers is what stops taps on
      // finished rows. The needing-action pass turns it back on.
      findViewById<RelativeLayout>(R.id.rlToDoItem1)?.isClickable = false
      findViewById<ImageView>(R.id.ivItem1Reject)?.visibility = View.GONE
      findViewById<AppCompatImageView>(R.id.ivToDoItem1Status)
        ?.setImageResource(R.drawable.ic_verified)
    }
    // A document row counts as done for any status other than "notuploaded", "reject" or
    // "processing", so "verified" and any unknown value both get the finished style. The empty
    // if-branch leaves the row untouched here, so later blocks can style it.
    if (todo.idCardStatus.equals("notuploaded")
      || todo.idCardStatus.equals("reject")
      || todo.idCardStatus.equals("processing")
    ) {
    } else {
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.removeView(findViewById<RelativeLayout>(R.id.rlToDoItem2))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.addView(findViewById<RelativeLayout>(R.id.rlToDoItem2))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.removeView(findViewById<View>(R.id.seperator2))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.addView(findViewById<View>(R.id.seperator2))
      findViewById<RelativeLayout>(R.id.rlToDoItem2)?.isClickable = false
      findViewById<ImageView>(R.id.ivItem2Reject)?.visibility = View.GONE
      findViewById<RelativeLayout>(R.id.rlToDoItem2)?.setBackgroundColor(
        ContextCompat.getColor(
          this@ToDoActivity, R.color.colorPrimaryDark
        )
      )
      findViewById<AppCompatImageView>(R.id.ivToDoItem2Status)
        ?.setImageResource(R.drawable.ic_verified)
    }

    if (todo.drivingLicenseStatus.equals("notuploaded")
      || todo.drivingLicenseStatus.equals("reject")
      || todo.drivingLicenseStatus.equals("processing")
    ) {
    } else {

      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.removeView(findViewById<RelativeLayout>(R.id.rlToDoItem3))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.addView(findViewById<RelativeLayout>(R.id.rlToDoItem3))

      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.removeView(findViewById<View>(R.id.seperator3))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.addView(findViewById<View>(R.id.seperator3))

      findViewById<RelativeLayout>(R.id.rlToDoItem3)?.isClickable = false
      findViewById<ImageView>(R.id.ivItem3Reject)?.visibility = View.GONE

      findViewById<RelativeLayout>(R.id.rlToDoItem3)?.setBackgroundColor(
        ContextCompat.getColor(
          this@ToDoActivity, R.color.colorPrimaryDark
        )
      )

      findViewById<AppCompatImageView>(R.id.ivToDoItem3Status)
        ?.setImageResource(R.drawable.ic_verified)
    }

    if (todo.isDriverTrainingDone) {
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.removeView(findViewById<RelativeLayout>(R.id.rlToDoItem5))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.addView(findViewById<RelativeLayout>(R.id.rlToDoItem5))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.removeView(findViewById<View>(R.id.seperator5))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.addView(findViewById<View>(R.id.seperator5))

      findViewById<RelativeLayout>(R.id.rlToDoItem5)?.setBackgroundColor(
        ContextCompat.getColor(
          this@ToDoActivity, R.color.colorPrimaryDark
        )
      )

      findViewById<RelativeLayout>(R.id.rlToDoItem5)?.isClickable = false
      findViewById<ImageView>(R.id.ivItem5Reject)?.visibility = View.GONE
      findViewById<AppCompatImageView>(R.id.ivToDoItem5Status)
        ?.setImageResource(R.drawable.ic_verified)
    }

    if (todo.isDriverVerified) {
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.removeView(findViewById<RelativeLayout>(R.id.rlToDoItem6))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.addView(findViewById<RelativeLayout>(R.id.rlToDoItem6))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.removeView(findViewById<View>(R.id.seperator6))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.addView(findViewById<View>(R.id.seperator6))

      findViewById<RelativeLayout>(R.id.rlToDoItem6)?.setBackgroundColor(
        ContextCompat.getColor(
          this@ToDoActivity, R.color.colorPrimaryDark
        )
      )

      findViewById<RelativeLayout>(R.id.rlToDoItem6)?.isClickable = false
      findViewById<ImageView>(R.id.ivItem6Reject)?.visibility = View.GONE
      findViewById<AppCompatImageView>(R.id.ivToDoItem6Status)
        ?.setImageResource(R.drawable.ic_verified)
    }

    // The null check comes first because the flag can be null; null leaves row 7 untouched in both
    // this block and the needing-action block below.
    if (todo.isOfficeVisitDone != null && todo.isOfficeVisitDone) {
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.removeView(findViewById<RelativeLayout>(R.id.rlToDoItem7))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.addView(findViewById<RelativeLayout>(R.id.rlToDoItem7))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.removeView(findViewById<View>(R.id.seperator7))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.addView(findViewById<View>(R.id.seperator7))

      findViewById<RelativeLayout>(R.id.rlToDoItem7)?.setBackgroundColor(
        ContextCompat.getColor(
          this@ToDoActivity, R.color.colorPrimaryDark
        )
      )

      findViewById<RelativeLayout>(R.id.rlToDoItem7)?.isClickable = false
      findViewById<ImageView>(R.id.ivItem7Reject)?.visibility = View.GONE
      findViewById<AppCompatImageView>(R.id.ivToDoItem7Status)
        ?.setImageResource(R.drawable.ic_verified)
    }

    if (todo.vehicleStatus.equals("notuploaded")
      || todo.vehicleStatus.equals("reject")
      || todo.vehicleStatus.equals("processing")
    ) {
    } else {
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.removeView(findViewById<RelativeLayout>(R.id.rlToDoItem8))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.addView(findViewById<RelativeLayout>(R.id.rlToDoItem8))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.removeView(findViewById<View>(R.id.seperator8))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.addView(findViewById<View>(R.id.seperator8))
      findViewById<RelativeLayout>(R.id.rlToDoItem8)?.isClickable = false
      findViewById<ImageView>(R.id.ivItem8Reject)?.visibility = View.GONE
      findViewById<RelativeLayout>(R.id.rlToDoItem8)?.setBackgroundColor(
        ContextCompat.getColor(
          this@ToDoActivity, R.color.colorPrimaryDark
        )
      )
      findViewById<AppCompatImageView>(R.id.ivToDoItem8Status)
        ?.setImageResource(R.drawable.ic_verified)
    }


    // Second pass: a processing ID card moves below the finished rows and gets the orange
    // background with the verified icon, marking it as submitted but not yet accepted.
    if (todo.idCardStatus.equals("processing")) {
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.removeView(findViewById<RelativeLayout>(R.id.rlToDoItem2))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.addView(findViewById<RelativeLayout>(R.id.rlToDoItem2))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.removeView(findViewById<View>(R.id.seperator2))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.addView(findViewById<View>(R.id.seperator2))
      findViewById<RelativeLayout>(R.id.rlToDoItem2)?.isClickable = false
      findViewById<ImageView>(R.id.ivItem2Reject)?.visibility = View.GONE
      findViewById<RelativeLayout>(R.id.rlToDoItem2)?.setBackgroundColor(
        ContextCompat.getColor(
          this@ToDoActivity, R.color.quantum_orange
        )
      )
      findViewById<AppCompatImageView>(R.id.ivToDoItem2Status)
        ?.setImageResource(R.drawable.ic_verified)
    }
    // Same processing style for the licence row, which stays non-clickable while it is under
    // review.
    if (todo.drivingLicenseStatus.equals("processing")) {
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.removeView(findViewById<RelativeLayout>(R.id.rlToDoItem3))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.addView(findViewById<RelativeLayout>(R.id.rlToDoItem3))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.removeView(findViewById<View>(R.id.seperator3))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.addView(findViewById<View>(R.id.seperator3))
      findViewById<RelativeLayout>(R.id.rlToDoItem3)?.isClickable = false
      findViewById<ImageView>(R.id.ivItem3Reject)?.visibility = View.GONE
      findViewById<RelativeLayout>(R.id.rlToDoItem3)?.setBackgroundColor(
        ContextCompat.getColor(
          this@ToDoActivity, R.color.quantum_orange
        )
      )
      findViewById<AppCompatImageView>(R.id.ivToDoItem3Status)
        ?.setImageResource(R.drawable.ic_verified)
    }
    if (todo.vehicleStatus.equals("processing")) {
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.removeView(findViewById<RelativeLayout>(R.id.rlToDoItem8))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.addView(findViewById<RelativeLayout>(R.id.rlToDoItem8))
      findViewById<ImageView>(R.id.ivItem8Reject)?.visibility = View.VISIBLE
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.removeView(findViewById<View>(R.id.seperator8))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.addView(findViewById<View>(R.id.seperator8))
      findViewById<RelativeLayout>(R.id.rlToDoItem8)?.isClickable = true
      findViewById<RelativeLayout>(R.id.rlToDoItem8)?.setBackgroundColor(
        ContextCompat.getColor(
          this@ToDoActivity, R.color.quantum_orange
        )
      )
      findViewById<AppCompatImageView>(R.id.ivToDoItem8Status)
        ?.setImageResource(R.drawable.ic_verified)
    }

    // Third pass: rows needing action get the red background, the cancel icon, a visible reject
    // marker and clickable turned on. Moving them last puts them at the bottom of the list.
    if (!todo.basicProfile) {
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.removeView(findViewById<RelativeLayout>(R.id.rlToDoItem1))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.addView(findViewById<RelativeLayout>(R.id.rlToDoItem1))

      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.removeView(findViewById<View>(R.id.seperator1))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.addView(findViewById<View>(R.id.seperator1))

      findViewById<RelativeLayout>(R.id.rlToDoItem1)?.setBackgroundColor(
        ContextCompat.getColor(
          this@ToDoActivity, R.color.red
        )
      )

      findViewById<RelativeLayout>(R.id.rlToDoItem1)?.isClickable = true
      findViewById<ImageView>(R.id.ivItem1Reject)?.visibility = View.VISIBLE
      findViewById<AppCompatImageView>(R.id.ivToDoItem1Status)
        ?.setImageResource(R.drawable.ic_cancel)
    }
    // "notuploaded" and "reject" give the same styling. They are separate blocks, and each string
    // can match only one of them, so the row is still moved once.
    if (todo.idCardStatus.equals("notuploaded")) {
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.removeView(findViewById<RelativeLayout>(R.id.rlToDoItem2))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.addView(findViewById<RelativeLayout>(R.id.rlToDoItem2))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.removeView(findViewById<View>(R.id.seperator2))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.addView(findViewById<View>(R.id.seperator2))
      findViewById<RelativeLayout>(R.id.rlToDoItem2)?.setBackgroundColor(
        ContextCompat.getColor(
          this@ToDoActivity, R.color.red
        )
      )
      findViewById<RelativeLayout>(R.id.rlToDoItem2)?.isClickable = true
      findViewById<ImageView>(R.id.ivItem2Reject)?.visibility = View.VISIBLE
      findViewById<AppCompatImageView>(R.id.ivToDoItem2Status)
        ?.setImageResource(R.drawable.ic_cancel)
    }
    if (todo.idCardStatus.equals("reject")) {
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.removeView(findViewById<RelativeLayout>(R.id.rlToDoItem2))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.addView(findViewById<RelativeLayout>(R.id.rlToDoItem2))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.removeView(findViewById<View>(R.id.seperator2))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.addView(findViewById<View>(R.id.seperator2))
      findViewById<RelativeLayout>(R.id.rlToDoItem2)?.setBackgroundColor(
        ContextCompat.getColor(
          this@ToDoActivity, R.color.red
        )
      )
      findViewById<RelativeLayout>(R.id.rlToDoItem2)?.isClickable = true
      findViewById<ImageView>(R.id.ivItem2Reject)?.visibility = View.VISIBLE
      findViewById<AppCompatImageView>(R.id.ivToDoItem2Status)
        ?.setImageResource(R.drawable.ic_cancel)
    }
    if (todo.drivingLicenseStatus.equals("notuploaded")) {
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.removeView(findViewById<RelativeLayout>(R.id.rlToDoItem3))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.addView(findViewById<RelativeLayout>(R.id.rlToDoItem3))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.removeView(findViewById<View>(R.id.seperator3))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.addView(findViewById<View>(R.id.seperator3))
      findViewById<RelativeLayout>(R.id.rlToDoItem3)?.setBackgroundColor(
        ContextCompat.getColor(
          this@ToDoActivity, R.color.red
        )
      )
      findViewById<RelativeLayout>(R.id.rlToDoItem3)?.isClickable = true
      findViewById<ImageView>(R.id.ivItem3Reject)?.visibility = View.VISIBLE
      findViewById<AppCompatImageView>(R.id.ivToDoItem3Status)
        ?.setImageResource(R.drawable.ic_cancel)
    }
    if (todo.drivingLicenseStatus.equals("reject")) {
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.removeView(findViewById<RelativeLayout>(R.id.rlToDoItem3))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.addView(findViewById<RelativeLayout>(R.id.rlToDoItem3))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.removeView(findViewById<View>(R.id.seperator3))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.addView(findViewById<View>(R.id.seperator3))
      findViewById<RelativeLayout>(R.id.rlToDoItem3)?.setBackgroundColor(
        ContextCompat.getColor(
          this@ToDoActivity, R.color.red
        )
      )
      findViewById<RelativeLayout>(R.id.rlToDoItem3)?.isClickable = true
      findViewById<ImageView>(R.id.ivItem3Reject)?.visibility = View.VISIBLE
      findViewById<AppCompatImageView>(R.id.ivToDoItem3Status)
        ?.setImageResource(R.drawable.ic_cancel)
    }
    if (!todo.isDriverTrainingDone) {
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.removeView(findViewById<RelativeLayout>(R.id.rlToDoItem5))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.addView(findViewById<RelativeLayout>(R.id.rlToDoItem5))

      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.removeView(findViewById<View>(R.id.seperator5))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.addView(findViewById<View>(R.id.seperator5))

      findViewById<RelativeLayout>(R.id.rlToDoItem5)?.setBackgroundColor(
        ContextCompat.getColor(
          this@ToDoActivity, R.color.red
        )
      )

      findViewById<RelativeLayout>(R.id.rlToDoItem5)?.isClickable = true
      findViewById<ImageView>(R.id.ivItem5Reject)?.visibility = View.VISIBLE
      findViewById<AppCompatImageView>(R.id.ivToDoItem5Status)
        ?.setImageResource(R.drawable.ic_cancel)
    }
    if (!todo.isDriverVerified) {
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.removeView(findViewById<RelativeLayout>(R.id.rlToDoItem6))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.addView(findViewById<RelativeLayout>(R.id.rlToDoItem6))

      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.removeView(findViewById<View>(R.id.seperator6))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.addView(findViewById<View>(R.id.seperator6))

      findViewById<RelativeLayout>(R.id.rlToDoItem6)?.setBackgroundColor(
        ContextCompat.getColor(
          this@ToDoActivity, R.color.red
        )
      )

      findViewById<RelativeLayout>(R.id.rlToDoItem6)?.isClickable = true
      findViewById<ImageView>(R.id.ivItem6Reject)?.visibility = View.VISIBLE
      findViewById<AppCompatImageView>(R.id.ivToDoItem6Status)
        ?.setImageResource(R.drawable.ic_cancel)
    }
    // The outer null check keeps the negated test off a null value; with null, row 7 keeps
    // whatever style and place it already had.
    if (todo.isOfficeVisitDone != null) {
      if (!todo.isOfficeVisitDone) {
        findViewById<LinearLayout>(R.id.llContaierToDoItems)?.removeView(findViewById<RelativeLayout>(R.id.rlToDoItem7))
        findViewById<LinearLayout>(R.id.llContaierToDoItems)?.addView(findViewById<RelativeLayout>(R.id.rlToDoItem7))

        findViewById<LinearLayout>(R.id.llContaierToDoItems)?.removeView(findViewById<View>(R.id.seperator7))
        findViewById<LinearLayout>(R.id.llContaierToDoItems)?.addView(findViewById<View>(R.id.seperator7))

        findViewById<RelativeLayout>(R.id.rlToDoItem7)?.setBackgroundColor(
          ContextCompat.getColor(
            this@ToDoActivity, R.color.red
          )
        )

        findViewById<RelativeLayout>(R.id.rlToDoItem7)?.isClickable = true
        findViewById<ImageView>(R.id.ivItem7Reject)?.visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.ivToDoItem7Status)
          ?.setImageResource(R.drawable.ic_cancel)
      }
    }
    // The vehicle row's red state reached from "notuploaded"; the "reject" block below applies the
    // identical style.
    if (todo.vehicleStatus.equals("notuploaded")) {
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.removeView(findViewById<RelativeLayout>(R.id.rlToDoItem8))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.addView(findViewById<RelativeLayout>(R.id.rlToDoItem8))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.removeView(findViewById<View>(R.id.seperator8))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.addView(findViewById<View>(R.id.seperator8))
      findViewById<RelativeLayout>(R.id.rlToDoItem8)?.setBackgroundColor(
        ContextCompat.getColor(
          this@ToDoActivity, R.color.red
        )
      )
      findViewById<RelativeLayout>(R.id.rlToDoItem8)?.isClickable = true
      findViewById<ImageView>(R.id.ivItem8Reject)?.visibility = View.VISIBLE
      findViewById<AppCompatImageView>(R.id.ivToDoItem8Status)
        ?.setImageResource(R.drawable.ic_cancel)

    }
    if (todo.vehicleStatus.equals("reject")) {
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.removeView(findViewById<RelativeLayout>(R.id.rlToDoItem8))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.addView(findViewById<RelativeLayout>(R.id.rlToDoItem8))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.removeView(findViewById<View>(R.id.seperator8))
      findViewById<LinearLayout>(R.id.llContaierToDoItems)?.addView(findViewById<View>(R.id.seperator8))
      findViewById<RelativeLayout>(R.id.rlToDoItem8)?.setBackgroundColor(
        ContextCompat.getColor(
          this@ToDoActivity, R.color.red
        )
      )
      findViewById<RelativeLayout>(R.id.rlToDoItem8)?.isClickable = true
      findViewById<ImageView>(R.id.ivItem8Reject)?.visibility = View.VISIBLE
      findViewById<AppCompatImageView>(R.id.ivToDoItem8Status)
        ?.setImageResource(R.drawable.ic_cancel)
    }
  }

  /**
   * Asks for confirmation before logging out. Nothing is cleared on "cancel" or if the dialog is
   * dismissed.
   */
  private fun confirmLogout() {
    val builder = AlertDialog.Builder(this)
    builder.setTitle(resources.getString(R.string.logout_alert_title))
    builder.setMessage(resources.getString(R.string.logout_body_desc))
    builder.setPositiveButton(
      resources.getString(R.string.yes)
    ) { _, _ ->
      if (!NetworkUtils.isNetworkConnected(BravoApplication.getApplicationOrNull())) {
        val application = BravoApplication.getApplicationOrNull()
        val activity = application?.getCurrentActivity()
        SnackbarUtils.showSnackbar(
          activity,
          activity?.getWindow()?.getDecorView()?.getRootView(),
          "No or weak internet! unable to logout",
          "close",
          false
        )
      } else {
        // Dismisses any snackbar left from an earlier offline attempt before the session is
        // cleared.
        SnackbarUtils.dismiss()
        val application = BravoApplication.getApplicationOrNull()
        application?.logout()
        val intent = Intent(applicationContext, LoginActivity::class.java)
        // NEW_TASK with CLEAR_TOP starts the login screen from the application context, and finish
        // removes this screen so Back cannot return to the checklist.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
      }
    }
    builder.setNegativeButton(
      resources.getString(R.string.cancel)
    ) { dialogInterface, _ -> dialogInterface.dismiss() }
    val dialog = builder.create()
    // Showing a dialog for an activity that is finishing can fail because its window is going
    // away, so the dialog is skipped in that case.
    if (!isFinishing) dialog.show()
  }


}
