/*
 * Decides where the app goes after launch. It first asks Play Core for update info and starts an
 * immediate update flow when one is available; otherwise it moves on to the location-permission
 * check. Once the permissions are held, it may refresh a stale Firebase ID token, then shows a
 * non-cancelable promo fragment, and that fragment's dismissal picks login, overlay permission,
 * suspend, to-do or home from SharedPrefs flags and the saved session. The navigated flag lets at
 * most one dismissal start a screen, and updateRequested keeps repeated update results from
 * starting a second flow. The promo fragment is created in checkPermissionsAndProceed, which must
 * run before any path that reads it, and showing it is deferred through pendingDialog until
 * onPostResume when the activity is not resumed.
 */
package com.draverel.driver.ui.launcher

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat

import com.draverel.driver.SharedPrefs
import com.draverel.driver.R
import com.draverel.driver.ResourceIds
import com.draverel.driver.addbank.PromoBannerFragment
import com.draverel.driver.callback.DismissListener
import com.draverel.driver.sms.AppContextWrapper
import com.draverel.driver.ui.activities.BaseActivity
import com.draverel.driver.ui.activities.DrawOverActivity
import com.draverel.driver.ui.activities.HomeActivity
import com.draverel.driver.ui.activities.LoginActivity
import com.draverel.driver.ui.activities.SuspendActivity
import com.draverel.driver.ui.activities.ToDoActivity
import com.draverel.driver.user.UserSession
import com.draverel.driver.utils.MessageHelper
import com.draverel.driver.utils.ProgressUtils
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GetTokenResult

import java.text.SimpleDateFormat
import java.util.Date

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * Splash screen.
 * - Checks Play Store for an in-app update
 * - Requests required location permissions
 * - Routes to the login, overlay permission, suspend, to-do or home screen
 */
class SplashActivity : BaseActivity(),
    InstallStateUpdatedListener,
    EasyPermissions.PermissionCallbacks,
    EasyPermissions.RationaleCallbacks {

    // UI
    private var permissionDialog: AlertDialog? = null
    /**
     * Replaced by a fresh instance on every checkPermissionsAndProceed call. continueToNextScreen
     * and the token-refresh listener read it only after that call, and onPostResume reads it only
     * once pendingDialog has been set.
     */
    private lateinit var fullScreenDialog: PromoBannerFragment

    // Play Core update API + state
    private lateinit var appUpdateManager: AppUpdateManager
    /**
     * Written by the success callback when Play Core reports an available update.
     */
    private var appUpdateInfo: AppUpdateInfo? = null
    /**
     * Set true by the promo dismissal callbacks just before they route. While it is true, update
     * results and the update-flow result no longer restart the permission check.
     */
    private var navigated: Boolean = false
    /**
     * Set inside startImmediateUpdate. initState clears it only in onCreate, so one activity
     * instance starts at most one immediate flow.
     */
    private var updateRequested: Boolean = false

    // lifecycle/dialog queueing
    private var resumed: Boolean = false
    /**
     * Set when showDialogOrDefer had to wait because the activity was not resumed, and cleared
     * only when showDialogOrDefer finds the activity resumed.
     */
    private var pendingDialog: Boolean = false


    // ---- Lifecycle ----
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Both flags are written on each creation of this screen, before any update or permission
        // check runs.
        SharedPrefs.putBoolean("firstEnter", true)
        SharedPrefs.putBoolean("CheckPendingForRating", true)

        // Any exception from the AppContextWrapper constructor is printed and ignored, so startup
        // continues.
        try { AppContextWrapper(this) }
        catch (e: Exception) { e.printStackTrace() }

        // Clears the guards before the update query whose callbacks read them.
        initState()
        initAppUpdate()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerListener in initAppUpdate. appUpdateManager is lateinit, so this
        // relies on onCreate having reached initAppUpdate.
        appUpdateManager.unregisterListener(this)
    }

    /**
     * resumed is true only between onPostResume and onPause, after the activity and its fragments
     * have resumed. showDialogOrDefer reads it to decide whether a fragment transaction can run
     * now.
     */
    override fun onPause()      { super.onPause();     resumed = false   }

    override fun onPostResume() { super.onPostResume(); resumed = true
        // Shows the promo fragment that showDialogOrDefer put off while the activity was not
        // resumed.
        if (pendingDialog) showFullScreenDialog(fullScreenDialog)
    }

    // ---- State / Init ----

    private fun initState() {
        navigated = false
        updateRequested = false
    }

    /**
     * Creates the manager and registers this activity for install-state updates, which arrive in
     * onStateUpdate. It then sets the version label and queries update info. The first two task
     * listeners do nothing; the routing decisions come from the listeners that checkForAppUpdate
     * attaches.
     */
    fun initAppUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(this)
        appUpdateManager.registerListener(this)
        showVersion()
        appUpdateManager.appUpdateInfo.addOnCompleteListener(CompleteNoOpListener.instance)
        appUpdateManager.appUpdateInfo.addOnFailureListener(FailureNoOpListener.instance)
        checkForAppUpdate()
    }

    private fun showVersion() {
        // The label is a fixed string set here. checkPermissionsAndProceed sets it again.
        findViewById<TextView>(ResourceIds.versionText)?.text = "v1.6.5"
    }

    /** Checks Play Store for an available update. Continues flow if none. */
    private fun checkForAppUpdate() {
        appUpdateManager.appUpdateInfo.addOnSuccessListener(object : com.google.android.play.core.tasks.OnSuccessListener<AppUpdateInfo> {
            override fun onSuccess(appUpdateInfo: AppUpdateInfo) {
                // UPDATE_AVAILABLE is tested before DOWNLOADED, so info that reports both starts
                // the update flow instead of offering a restart.
                when {
                    // New version available → start the update flow
                    appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE -> {
                        this@SplashActivity.appUpdateInfo = appUpdateInfo
                        // The flag is checked here and set inside startImmediateUpdate, so repeated
                        // success callbacks start only one flow.
                        if (!updateRequested) startImmediateUpdate(appUpdateInfo)
                    }
                    // Download complete → prompt user to restart
                    appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED -> {
                        // The restart offer and the rest of the startup run side by side, and the
                        // snackbar stays until it is acted on.
                        showRestartSnackbar()
                        if (!navigated) checkPermissionsAndProceed()
                    }
                    // No update needed → continue
                    else -> {
                        if (!navigated) checkPermissionsAndProceed()
                    }
                }
            }
        })
        // A failed query is handled like "no update": the permission check still runs unless
        // navigation already happened.
        appUpdateManager.appUpdateInfo.addOnFailureListener(object : com.google.android.play.core.tasks.OnFailureListener {
            override fun onFailure(exception: Exception) {
                if (!navigated) checkPermissionsAndProceed()
                Log.d("inAppUpdate", ":Failed")
            }
        })
    }

    /**
     * The flag is set before the null check, so even a null info blocks later attempts.
     * onActivityResult matches request code 17362 when the flow returns.
     */
    private fun startImmediateUpdate(appUpdateInfo: AppUpdateInfo?) {
        updateRequested = true
        appUpdateInfo?.let {
            appUpdateManager.startUpdateFlowForResult(it, AppUpdateType.IMMEDIATE, this, 17362)
        }
    }

    // InstallStateUpdatedListener
    override fun onStateUpdate(state: InstallState) {
        // Only DOWNLOADED is acted on; every other install status is ignored.
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            MessageHelper.showSnackbar("download complete", this)
            showRestartSnackbar()
        }
    }

    /**
     * Anchored to the version TextView and shown with LENGTH_INDEFINITE. Tapping the action calls
     * completeUpdate on the manager.
     */
    private fun showRestartSnackbar() {
        Snackbar.make(findViewById<TextView>(ResourceIds.versionText), R.string.restart_to_update, Snackbar.LENGTH_INDEFINITE)
            .apply {
                setAction(R.string.action_restart) { appUpdateManager.completeUpdate() }
            }.show()
    }

    /**
     * Continues after the permissions are granted. Unless a token refresh was
     * started, shows the full-screen dialog after a short delay and routes
     * once it is dismissed.
     */
    private fun continueToNextScreen() {
        // Granting can arrive while the custom permission dialog is still open, so it is closed
        // first.
        permissionDialog?.takeIf { it.isShowing }?.dismiss()

        // When a refresh was started, that refresh's completion listener shows the promo instead.
        // Exactly one of the two paths shows it.
        if (!refreshTokenIfStale()) {
            // Runs after 2000 ms on the main looper. The activity may have finished during the
            // wait, so the state checks happen inside the delayed block.
            Handler(Looper.getMainLooper()).postDelayed({
                if (!isFinishing && !isDestroyed && !fullScreenDialog.isAdded) {
                    showDialogOrDefer(fullScreenDialog)
                    // The callback is attached even when display was deferred, so a fragment shown
                    // later from onPostResume still routes on dismissal.
                    fullScreenDialog.setCallback(object : DismissListener {
                        // navigated makes routing happen once, even if the dismissal callback
                        // fires more than once.
                        override fun onDismiss() { if (!isNavigated()) { setNavigated(true); navigateAfterSplash() } }
                    })
                }
            }, 2000)
        }
    }

    private fun navigateAfterSplash() {
        if (SharedPrefs.getBooleanWithDefault("IsLoggedIn", false) != false) {
            val session = UserSession.loadSession()
            if (session.getUserInfo() != null) {
                // Settings.canDrawOverlays exists from API 23. Below that the overlay screen is
                // skipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(this)) {
                        val i = Intent(applicationContext, DrawOverActivity::class.java)
                        finish()
                        startActivity(i)
                        return
                    }
                }
                if (SharedPrefs.getBooleanWithDefault("suspend", false)) {
                    val i = Intent(applicationContext, SuspendActivity::class.java)
                    finish()
                    startActivity(i)
                    return
                }
                // run is inline, so each return inside it leaves navigateAfterSplash and the login
                // start below is skipped.
                run {
                    if (SharedPrefs.getBooleanWithDefault("tododone", false)) {
                        val i = Intent(applicationContext, HomeActivity::class.java)
                        finish()
                        startActivity(i)
                        return
                    }
                    val i = Intent(applicationContext, ToDoActivity::class.java)
                    finish()
                    startActivity(i)
                    return
                }
            }
        }
        val intent = Intent(applicationContext, LoginActivity::class.java)
        finish()
        startActivity(intent)
    }

    /**
     * Refreshes the Firebase ID token if it's older than 50 minutes.
     * Returns true if a refresh was kicked off (caller skips the standard nav path).
     */
    fun refreshTokenIfStale(): Boolean {
        val tokenTime = SharedPrefs.getLong("tokenTime")
        // A stored value of 0 counts as "no token time", so no refresh is attempted.
        if (tokenTime == 0L) return false
        // The age comes from getMinutesSince, so a token stored at 10:00 the day before and
        // checked at 10:30 counts as 1470 minutes old and is refreshed.
        if (getMinutesSince(tokenTime) < 50) return false
        if (FirebaseAuth.getInstance() == null) return false

        val mFirebaseAuth = FirebaseAuth.getInstance()
        // With no signed-in user the caller falls back to the normal delayed path.
        val user = mFirebaseAuth.currentUser ?: return false

        // Passing true forces Firebase to fetch a new ID token from the server, even if the cached
        // one is still valid.
        user.getIdToken(true).addOnCompleteListener(object : OnCompleteListener<GetTokenResult> {
            override fun onComplete(task: Task<GetTokenResult>) {
                // Called on every completion, successful or not.
                ProgressUtils.hide()
                if (task.isSuccessful) {
                    // On success the new time and token are saved, so a launch within the next 50
                    // minutes skips the refresh. On failure tokenTime is left as it was, so the
                    // next launch tries again.
                    SharedPrefs.putLong("tokenTime", System.currentTimeMillis())
                    val token = task.result!!.token
                    val session = UserSession.loadSession()
                    session.setTokenValue(token)
                    session.save()
                }
                // The promo is shown and routing follows whether or not the refresh succeeded.
                if (!isFinishing && !isDestroyed && !fullScreenDialog.isAdded) {
                    showDialogOrDefer(fullScreenDialog)
                    fullScreenDialog.setCallback(object : DismissListener {
                        override fun onDismiss() {
                            if (!isNavigated()) {
                                setNavigated(true)
                                // Makes the same choices in the same order as navigateAfterSplash,
                                // written here as nested branches. A change to one routing must be
                                // matched in the other.
                                if (SharedPrefs.getBooleanWithDefault("IsLoggedIn", false) != false) {
                                    val session = UserSession.loadSession()
                                    if (session.getUserInfo() != null) {

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            if (!Settings.canDrawOverlays(this@SplashActivity)) {
                                                val i = Intent(applicationContext, DrawOverActivity::class.java)
                                                finish()
                                                startActivity(i)
                                            } else {
                                                if (SharedPrefs.getBooleanWithDefault("suspend", false)) {
                                                    val i = Intent(applicationContext, SuspendActivity::class.java)
                                                    finish()
                                                    startActivity(i)
                                                } else if (SharedPrefs.getBooleanWithDefault("tododone", false)) {
                                                    val i = Intent(applicationContext, HomeActivity::class.java)
                                                    finish()
                                                    startActivity(i)
                                                } else {
                                                    val i = Intent(applicationContext, ToDoActivity::class.java)
                                                    finish()
                                                    startActivity(i)
                                                }
                                            }
                                        } else {
                                            if (SharedPrefs.getBooleanWithDefault("suspend", false)) {
                                                val i = Intent(applicationContext, SuspendActivity::class.java)
                                                finish()
                                                startActivity(i)
                                            } else if (SharedPrefs.getBooleanWithDefault("tododone", false)) {
                                                val i = Intent(applicationContext, HomeActivity::class.java)
                                                finish()
                                                startActivity(i)
                                            } else {
                                                val i = Intent(applicationContext, ToDoActivity::class.java)
                                                finish()
                                                startActivity(i)
                                            }
                                        }
                                    } else {
                                        val intent = Intent(applicationContext, LoginActivity::class.java)
                                        finish()
                                        startActivity(intent)
                                    }
                                } else {
                                    val i = Intent(applicationContext, LoginActivity::class.java)
                                    finish()
                                    startActivity(i)
                                }
                            }
                        }
                    })
                }
            }
        })
        // Returns as soon as the request is sent, before any token arrives.
        return true
    }

    /**
     * Returns the whole minutes from starttime (epoch milliseconds) to now, truncated. A start at
     * 12:00 checked at 12:49:59 gives 49, which is not stale; checked at 12:50 it gives 50, which
     * is stale.
     */
    fun getMinutesSince(starttime: Long): Int {
        // The age is taken between the two instants; the hours-and-minutes copies are only
        // used when the clock was set back.
        val simpleDateFormat = SimpleDateFormat("HH:mm")
        val startTime = Date()
        startTime.time = starttime
        val now = Date()
        now.time = System.currentTimeMillis()
        // Formatting and parsing back keeps only hours and minutes, giving instants on the epoch
        // day in the default time zone.
        val startTimeOfDay = simpleDateFormat.parse(simpleDateFormat.format(startTime))
        val nowTimeOfDay = simpleDateFormat.parse(simpleDateFormat.format(now))
        // The difference is negative only when the current clock is earlier than the stored time.
        var difference = now.time - startTime.time
        // A clock set back is wrapped as a midnight crossing of the times of day: start 23:30 and
        // the clock now at 00:20 gives
        // (24:00 − 23:30) + (00:20 − 00:00) = 30 + 20 = 50 minutes. SimpleDateFormat is lenient by
        // default, so "24:00" parses as the next day's 00:00.
        if (difference < 0) {
            val endOfDay = simpleDateFormat.parse("24:00")
            val startOfDay = simpleDateFormat.parse("00:00")
            // Only times of day are compared in this case. Start 10:00 with the clock set back to
            // 09:00 the same day gives (24:00 − 10:00) + (09:00 − 00:00) = 14 h + 9 h = 1380
            // minutes.
            difference = endOfDay.time - startTimeOfDay.time + (nowTimeOfDay.time - startOfDay.time)
        }
        // Whole elapsed days count, so the result can exceed 1439.
        return (difference / (1000 * 60)).toInt()
    }

    // ---- Dialogs (full-screen promo & permission) ----

    private fun createFullScreenDialog() {
        // Each call drops the field's reference to any fragment from an earlier pass.
        fullScreenDialog = PromoBannerFragment()
        // Back presses and outside touches cannot dismiss it, so routing waits for the fragment's
        // own dismissal callback.
        fullScreenDialog.isCancelable = false
    }

    /** Defer dialog display until onPostResume when activity isn't resumed. */
    private fun showDialogOrDefer(dlg: PromoBannerFragment) {
        // A fragment already registered under the class's canonical name is shown without checking
        // resumed.
        if (supportFragmentManager.findFragmentByTag(dlg.javaClass.canonicalName) != null) {
            showFullScreenDialog(dlg)
        } else if (resumed) {
            pendingDialog = false
            showFullScreenDialog(dlg)
        } else {
            // The same instance is stored in the field, so onPostResume shows the fragment that
            // has the dismissal callback.
            fullScreenDialog = dlg
            pendingDialog = true
        }
    }

    private fun showFullScreenDialog(dlg: PromoBannerFragment) {
        // No fragment transaction is attempted once the activity is finishing or destroyed.
        if (isFinishing || isDestroyed) return
        // The check reads the field but shows dlg. Every caller passes the field itself, so both
        // are the same instance. The fragment is added under the tag "MyTag".
        if (!fullScreenDialog.isAdded) dlg.show(supportFragmentManager, "MyTag")
    }

    // Location permission flow
    /**
     * Android location-related permissions required at runtime.
     *
     * - Pre-Android 10: only foreground location
     * - Android 10: adds ACCESS_BACKGROUND_LOCATION and FOREGROUND_SERVICE
     * - Android 11+: adds FOREGROUND_SERVICE only, since background location can't be asked for
     *   together with foreground location there
     */
    val locationPermissions: Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Chosen once, when the activity instance is built, from the device's SDK level.
            arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.FOREGROUND_SERVICE
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+ : include background location + foreground service
            arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.FOREGROUND_SERVICE
            )
        } else {
            // Pre-10 : only foreground permissions
            arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        }

    /**
     * Entry point that is run again after the update check, after a non-permanent denial, after
     * returning from settings and after the update flow. Each run creates a new promo fragment and
     * reapplies the status bar color. Below API 23 there are no runtime permissions, so it
     * proceeds directly.
     */
    private fun checkPermissionsAndProceed() {
        showVersion()
        createFullScreenDialog()
        applyStatusBarColor(ContextCompat.getColor(this, R.color.dark_green))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Every entry of locationPermissions must be held; if any one is missing, the custom
            // dialog is shown.
            if (EasyPermissions.hasPermissions(this, *locationPermissions)) continueToNextScreen() else showLocationPermissionDialog()
        } else continueToNextScreen()
    }

    /**
     * Builds a non-cancelable dialog, so one of its two buttons must be used. Allow restyles
     * itself and hands the request to EasyPermissions with code 10011, and the results return
     * through onRequestPermissionsResult. Cancel restyles itself and finishes the activity.
     */
    private fun showLocationPermissionDialog() {
        val rationale = "App requires some permissions to function properly."
        val dialogView = LayoutInflater.from(this).inflate(R.layout.location_permission_window, null)
        permissionDialog = AlertDialog.Builder(this)
            .setView(dialogView).setCancelable(false).create()
        dialogView.findViewById<AppCompatButton>(ResourceIds.allowButton)?.setOnClickListener {
            dialogView.findViewById<AppCompatButton>(ResourceIds.allowButton)?.background = resources.getDrawable(R.drawable.button_bg)
            dialogView.findViewById<AppCompatButton>(ResourceIds.allowButton)?.setTextColor(Color.parseColor("#FFFFFF"))
            EasyPermissions.requestPermissions(this, rationale, 10011, *locationPermissions)
        }
        dialogView.findViewById<AppCompatButton>(ResourceIds.cancelButton).setOnClickListener {
            dialogView.findViewById<AppCompatButton>(ResourceIds.cancelButton)?.background = resources.getDrawable(R.drawable.button_bg)
            dialogView.findViewById<AppCompatButton>(ResourceIds.cancelButton)?.setTextColor(Color.parseColor("#FFFFFF"))
            finish()
        }
        // Each call builds a new dialog that replaces permissionDialog. It is shown only if the
        // activity is not finishing.
        permissionDialog?.let { if (!isFinishing && !it.isShowing) it.show() }
    }

    // EasyPermissions callbacks
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        when {
            // Continues only for request 10011 when more than one permission is reported granted.
            // When only some are granted, EasyPermissions also calls onPermissionsDenied for the
            // rest, which reruns the check.
            perms.size > 1 && requestCode == 10011 -> continueToNextScreen()
            else -> { }
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // A permission denied with "don't ask again" opens the app-settings dialog, whose result
        // returns with DEFAULT_SETTINGS_REQ_CODE. Any other denial reruns the check, which shows
        // the custom dialog again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this).build().show()
        } else checkPermissionsAndProceed()
    }

    /**
     * Declining the EasyPermissions rationale closes the splash screen.
     */
    override fun onRationaleDenied(requestCode: Int) { finish() }
    override fun onRationaleAccepted(requestCode: Int) { /* no-op */ }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        // Forwarding lets EasyPermissions split the results and call onPermissionsGranted or
        // onPermissionsDenied with the request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    // Misc Activity callbacks
    override fun onBackPressed() {
        super.onBackPressed()
        if (permissionDialog != null) permissionDialog?.setCancelable(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result for 10011 finishes the screen unless it is RESULT_OK, in which case the update
        // check runs again. Any request code not listed also finishes the screen.
        when (requestCode) {
            // Returning from the app settings screen restarts at the permission check, not at the
            // update check.
            AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE -> checkPermissionsAndProceed()
            // Accepting or declining the update both go on with the start.
            17362 -> if (!navigated) checkPermissionsAndProceed()
            10011 -> {
                if (resultCode != Activity.RESULT_OK) finish() else
                    checkForAppUpdate()
            }
            else -> finish()
        }
    }

    /**
     * Used by the anonymous dismissal listeners. setNavigated(true) must come before the next
     * screen is started.
     */
    fun isNavigated(): Boolean = navigated
    fun setNavigated(navigated: Boolean) { this.navigated = navigated }

    // No-op Play Core listeners
    private class CompleteNoOpListener private constructor() :
        com.google.android.play.core.tasks.OnCompleteListener<AppUpdateInfo> {
        /**
         * Play Core task listeners that do nothing, each shared as a single instance through its
         * companion object.
         */
        override fun onComplete(task: com.google.android.play.core.tasks.Task<AppUpdateInfo>) { /* no-op */ }
        companion object { val instance = CompleteNoOpListener() }
    }

    private class FailureNoOpListener private constructor() : com.google.android.play.core.tasks.OnFailureListener {
        override fun onFailure(exception: Exception) { /* no-op */ }
        companion object { val instance = FailureNoOpListener() }
    }
}
