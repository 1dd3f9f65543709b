/*
 * Lets a driver view and edit their profile and profile photo. populateProfile fills the views
 * from the "ProfileData" intent extra. Gender and city come from string-array dialogs, and the
 * date of birth comes from a date picker capped 15 years back. A new photo goes through a
 * DocumentPicker once permissions are granted. Submitting sends a ProfileDetails request with code
 * 4 and a photo upload uses code 8; ApiController answers through the RideCallback methods, which
 * hide the progress dialog and branch on the same codes. comingFromLogin decides whether a
 * successful save opens HomeActivity and whether cancel closes the whole task.
 */
package com.draverel.driver.ui.activities

import android.Manifest
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.addbank.DocumentPicker
import com.draverel.driver.api.ErrorResponse
import com.draverel.driver.api.ProfilePicture
import com.draverel.driver.api.SuccessResponse
import com.draverel.driver.api.model.ApiResponse
import com.draverel.driver.user.UserProfile
import com.draverel.driver.user.UserSession
import com.draverel.driver.onboarding.ProfileDetails
import com.draverel.driver.api2.ApiController
import com.draverel.driver.api2.RideCallback
import com.draverel.driver.callback.ImageCallback
import com.draverel.driver.utils.AppConfig
import com.draverel.driver.utils.CommonUtils
import com.draverel.driver.utils.MessageHelper
import com.draverel.driver.utils.ProgressUtils
import com.draverel.driver.utils.SnackbarUtils
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_accounts_update.*
import pub.devrel.easypermissions.EasyPermissions
import java.io.File
import java.util.Calendar
import java.util.Locale

class AccountUpdateActivity : BaseActivity(), RideCallback {
    /**
     * A new picker is built by initImagePicker on every photo request; it is kept so activity and
     * permission results can be forwarded to it.
     */
    private var imagePicker: DocumentPicker? = null

    private var user: UserProfile? = null
    /**
     * The file picked for upload; the code-8 success branch only refreshes the image while this is
     * non-null.
     */
    var photoFile: File? = null

    /**
     * Starts at today; dateSetListener writes each pick back here, so the dialog reopens on the
     * last chosen date.
     */
    val calendar = Calendar.getInstance()
    /**
     * Overwritten from the intent in populateProfile; when true, a successful save opens
     * HomeActivity and cancel calls finishAffinity.
     */
    var comingFromLogin: Boolean = true

    /**
     * Copied from the views at the start of validateAndSubmit, before any check runs.
     */
    private var gender: String = ""
    private var dateOfBirth: String = ""
    private var city: String = ""
    private var firstName: String = ""
    private var lastName: String = ""

    /**
     * One instance reused for every submit; each successful validation overwrites all five fields
     * before sending.
     */
    private var updateRequest: ProfileDetails = ProfileDetails()

    private fun initImagePicker() {
        val picker = DocumentPicker.create(this)
        // Given to the picker; onActivityResult and onRequestPermissionsResult pass every code
        // through to it unfiltered.
        picker.setRequestCode(100011)
        picker.setCallback(object : ImageCallback {
            override fun onFileReady(file: File?) {
                file?.let {
                    photoFile = it
                    // Builds a content URI under the "<package>.provider" authority and parks it
                    // in AppConfig.pendingUri so the success callback can show the local image
                    // straight away.
                    photoFile?.let { imageFile ->
                        val imageUri: Uri? = FileProvider.getUriForFile(
                            this@AccountUpdateActivity,
                            "${packageName}.provider",
                            imageFile
                        )
                        AppConfig.pendingUri = imageUri
                    }
                    ProgressUtils.show(this@AccountUpdateActivity)
                    // Uploads the file with request code 8; the answer arrives in onDriverUpdate
                    // or onRideEvent, which hide the progress dialog shown just above.
                    val api = ApiController.getInstanceWithDialog(BravoApplication.instance!!)
                    api?.dispatchRequest(null, photoFile!!, 8, this@AccountUpdateActivity)
                }
            }

            override fun startForResult(intent: Intent?, requestCode: Int) {
                // Launches only if some installed activity can handle the intent; otherwise it
                // shows a toast instead of starting it.
                val resolved = intent?.resolveActivity(
                    BravoApplication.getAppContext()?.packageManager!!
                )
                if (resolved != null) {
                    startActivityForResult(intent, requestCode)
                } else {
                    MessageHelper.showMessageToast(
                        resources.getString(R.string.no_activity_found_txt)
                    )
                }
            }

            override fun onError(message: String?) {
                // A null message falls back to the literal text "error".
                MessageHelper.showToast(message ?: "error")
            }
        })
        picker.start()
        imagePicker = picker
    }

    /**
     * Checks run in order: first name, last name, gender, city, date of birth. The first failure
     * shows its error and returns, so only one problem is reported per tap. Text fields get an
     * inline error and focus, while picker fields get a snackbar anchored to that picker.
     */
    private fun validateAndSubmit() {
        val fnField = et_first_name
        val lnField = et_last_name
        val genderField = tv_gender
        val dobField = tv_dob
        val cityField = tv_city

        firstName = fnField?.text.toString()
        lastName = lnField?.text.toString()
        gender = genderField?.text.toString()
        dateOfBirth = dobField?.text.toString()
        city = cityField?.text.toString()

        if (fnField.text.toString() == "") {
            fnField.error = resources.getString(R.string.error_first_name)
            fnField.requestFocus()
            return
        }
        if (lnField.text.toString() == "") {
            lnField.error = resources.getString(R.string.error_last_name)
            lnField.requestFocus()
            return
        }
        // The placeholder title that populateProfile writes counts as unset, so a driver who never
        // chose a gender is rejected.
        if (genderField.text.toString() == ""
            || genderField.text.toString() == resources.getString(R.string.choose_gender_title)
        ) {
            SnackbarUtils.show(
                this,
                tv_gender,
                resources.getString(R.string.error_gender),
                "close",
                false
            )
            return
        }
        // Tests the copied city value rather than the view; the same placeholder rule applies.
        if (city == "" || city == resources.getString(R.string.choose_city_title)) {
            SnackbarUtils.show(
                this,
                tv_city,
                resources.getString(R.string.error_city),
                "close",
                false
            )
            return
        }
        // Compared ignoring case, so "Invalid Date" is rejected as well.
        if (dobField.text.toString() == ""
            || dobField.text.toString().equals("invalid date", true)
        ) {
            SnackbarUtils.show(
                this,
                tv_dob,
                resources.getString(R.string.error_dob),
                "close",
                false
            )
            return
        }

        // Names and city are trimmed and gender is lowercased in the default locale, e.g. "Male"
        // becomes "male". The date is sent as displayed.
        updateRequest.setFirstName(firstName.trim())
        updateRequest.setLastName(lastName.trim())
        updateRequest.setGender(gender.lowercase(Locale.getDefault()))
        updateRequest.setDob(dateOfBirth)
        updateRequest.setCity(city.trim())

        ProgressUtils.show(this)
        val api = ApiController.getInstanceWithDialog(this)
        // Request code 4 routes the answer to the profile branches of the callbacks.
        api?.dispatchRequest(null, updateRequest, 4, this)
    }

    /**
     * Requires both the "ProfileData" and "isComingFromLogin" extras: the non-null cast and the !!
     * throw when either is absent.
     */
    fun populateProfile() {
        val color = ContextCompat.getColor(applicationContext, android.R.color.transparent)
        setStatusBarStyle(color, true)

        user = intent.extras?.getSerializable("ProfileData") as UserProfile
        comingFromLogin = intent.extras?.getBoolean("isComingFromLogin")!!

        // Uses the server URL with a placeholder when present, otherwise the image resource from
        // the saved session; both are resized to 200x200.
        profileImg?.let {
            if (user?.picUrl != null) {
                Picasso.get().load(user?.picUrl)
                    .placeholder(R.drawable.no_profile_image)
                    .resize(200, 200)
                    .into(it)
            } else {
                val session = UserSession.loadSession()
                Picasso.get().load(session.profileImageResource)
                    .resize(200, 200)
                    .into(it)
            }
        }

        if (user != null) {
            et_first_name.setText(user?.firstName?.trim())
            et_last_name.setText(user?.lastName?.trim())
            // Phone code "44" with number "7700" shows as "+447700". Clearing the key listener
            // keeps phone and email visible but not editable.
            et_phone_number.setText("+" + user?.phoneCode + user?.phoneNumber)
            et_phone_number.keyListener = null
            et_email.setText(user?.email)
            et_email.keyListener = null

            // A null or empty gender shows the placeholder, which validateAndSubmit then treats as
            // missing.
            if (user?.gender != null && !user?.gender.equals("")) {
                tv_gender?.setText(user?.gender?.trim())
            } else {
                tv_gender?.setText(resources.getString(R.string.choose_gender_title))
            }

            val cityName: String? = user?.city

            // A null city leaves the view untouched; only an empty string gets the placeholder.
            cityName?.let {
                if (it.isEmpty()) {
                    tv_city?.setText(resources.getString(R.string.choose_city_title))
                } else {
                    tv_city?.setText(it.trim())
                }
            }

            val dob = user?.dob ?: ""
            // The check is case-sensitive. A matching date is shown only as a hint, so the text
            // stays empty and validation asks for a date.
            if (dob.contains("Invalid")) {
                tv_dob.hint = resources.getString(R.string.dob_hint)
            } else {
                tv_dob.setText(user?.dob)
            }
        } else {
            SnackbarUtils.show(
                this,
                tv_cancel,
                resources.getString(R.string.something_went_wrong),
                "close",
                false
            )
        }
    }

    fun navigateToHome() {
        val intent = Intent(this, HomeActivity::class.java)
        // CLEAR_TASK together with NEW_TASK makes HomeActivity the root of a fresh task, so Back
        // cannot return to this screen.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
    }

    /**
     * Both known codes show the server message in a snackbar; any other code only hides the
     * progress dialog.
     */
    override fun onRideEvent(event: ErrorResponse) {
        ProgressUtils.hide()
        val code = event.code
        val message = event.message
        when (code) {
            8 -> SnackbarUtils.show(this, et_first_name, message, "close", false)
            4 -> SnackbarUtils.show(this, et_first_name, message, "close", false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded; the picker stays null until the first photo request.
        imagePicker?.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_accounts_update)
        // Registers this screen as the application's current activity before the views are filled.
        BravoApplication.getInstance()?.setCurrentActivity(this)

        populateProfile()
        setupClickListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The result goes to EasyPermissions and to the picker first. Code 1, used by the photo
        // listeners, opens the picker only when all three permissions in requiredPermissions were
        // granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
        imagePicker?.handlePermissionResult(requestCode, permissions, grantResults)

        when (requestCode) {
            1 -> {
                if (grantResults.size > 2 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[2] == PackageManager.PERMISSION_GRANTED
                ) {
                    initImagePicker()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDriverUpdate(event: SuccessResponse) {
        ProgressUtils.hide()
        val code = event.code
        val message = event.message

        when (code) {
            8 -> {
                // Any decoded URL is stored on the user and loaded with Picasso, replacing the
                // local preview. Exceptions inside are only printed. The success snackbar shows
                // even when photoFile is null.
                val response = event.body as ApiResponse<Any>
                val profileImage = CommonUtils.deserialize(response, ProfilePicture::class.java)
                photoFile?.let {
                    try {
                        val imageUri = AppConfig.pendingUri
                        if (imageUri != null) {
                            profileImg.setImageURI(imageUri)
                        }
                        if (profileImage != null && profileImage.picUrl != null) {
                            user?.let { u ->
                                u.picUrl = profileImage.picUrl
                                u.saveUser()
                                if (u.picUrl != null) {
                                    Picasso.get().load(u.picUrl)
                                        .placeholder(R.drawable.no_profile_image)
                                        .resize(200, 200).into(profileImg)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                SnackbarUtils.show(
                    this,
                    et_first_name,
                    resources.getString(R.string.profile_image_upload_success),
                    "close",
                    true
                )
            }
            4 -> {
                // Copies five fields from the returned session's userInfo into user; if decoding
                // yields null they become null. The stored session's userInfo is then replaced and
                // saved.
                val response = event.body as ApiResponse<*>
                val updatedSession = CommonUtils.deserialize(response, UserSession::class.java)
                user?.firstName = updatedSession?.userInfo?.firstName
                user?.lastName = updatedSession?.userInfo?.lastName
                user?.gender = updatedSession?.userInfo?.gender
                user?.dob = updatedSession?.userInfo?.dob
                user?.city = updatedSession?.userInfo?.city?.trim()

                val session = UserSession.loadSession()
                session.userInfo = user
                session.save()

                // Both paths finish this screen; only the login flow opens HomeActivity first.
                if (comingFromLogin) {
                    navigateToHome()
                    finish()
                } else {
                    finish()
                }
            }
        }
    }

    fun setupClickListeners() {
        // Profile picture tap
        profileImg.setSafeOnClickListener {
            // Runtime permission requests exist only from API 23 (M); on older versions the picker
            // opens directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (EasyPermissions.hasPermissions(this, *requiredPermissions)) {
                    initImagePicker()
                } else {
                    val message = resources.getString(R.string.app_permissions_txt)
                    EasyPermissions.requestPermissions(this, message, 1, *requiredPermissions)
                }
            } else {
                initImagePicker()
            }
        }

        // "Edit profile photo" text tap
        tv_edit_photo.setSafeOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (EasyPermissions.hasPermissions(this, *requiredPermissions)) {
                    initImagePicker()
                } else {
                    val message = resources.getString(R.string.app_permissions_txt)
                    EasyPermissions.requestPermissions(this, message, 1, *requiredPermissions)
                }
            } else {
                initImagePicker()
            }
        }

        // Back / close button
        tv_cancel.setSafeOnClickListener {
            // finishAffinity also closes the activities below this one in the task, so cancelling
            // during login leaves the app rather than going back to login.
            if (comingFromLogin) {
                finishAffinity()
                finish()
            } else {
                finish()
            }
        }

        // Submit button
        tv_update?.setSafeOnClickListener {
            validateAndSubmit()
        }

        // City picker
        tv_city?.setSafeOnClickListener {
            // The chosen item is written into tv_city, which validateAndSubmit later reads.
            val cityArray = resources.getStringArray(R.array.cityArray)
            AlertDialog.Builder(this)
                .setTitle(resources.getString(R.string.choose_city_title))
                .setItems(cityArray) { _, position ->
                    tv_city?.text = cityArray[position]
                }
                .setNegativeButton(
                    resources.getString(R.string.cancel),
                    DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
                )
                .also { builder ->
                    if (!isFinishing) builder.show()
                }
        }

        // Gender picker
        tv_gender?.setSafeOnClickListener {
            val genderArray = resources.getStringArray(R.array.genderArray)
            AlertDialog.Builder(this)
                .also { builder ->
                    if (!isFinishing) {
                        builder.setTitle(resources.getString(R.string.choose_gender_title))
                            .setItems(genderArray) { _, position ->
                                tv_gender.text = genderArray[position]
                            }
                            .setNegativeButton(
                                resources.getString(R.string.cancel),
                                DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
                            )
                        if (!isFinishing) builder.show()
                    }
                }
        }

        // DOB picker
        val dateSetListener =
            DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                calendar.set(Calendar.YEAR, year)
                calendar.set(Calendar.MONTH, monthOfYear)
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                // DatePicker months start at 0, hence the +1: picking March gives monthOfYear 2,
                // which is written as month 3 in year-month-day order.
                tv_dob.text = "$year-${CommonUtils.padTwoDigits(monthOfYear + 1)}-${
                    CommonUtils.padTwoDigits(dayOfMonth)
                }"
            }

        tv_dob.setSafeOnClickListener {
            DatePickerDialog(
                this@AccountUpdateActivity,
                dateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            ).also {
                // Users must be at least 15 years old
                val maxCalendar = Calendar.getInstance()
                // Subtracts 15 years from the current date, so the latest selectable birthday is
                // today's date fifteen years ago.
                maxCalendar.add(Calendar.YEAR, -15)
                it.datePicker.maxDate = maxCalendar.timeInMillis
            }.show()
        }
    }

    /**
     * Requested together under request code 1; onRequestPermissionsResult reads the three results
     * by position in this order.
     */
    val requiredPermissions = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
}
