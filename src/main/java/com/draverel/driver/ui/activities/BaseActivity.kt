/*
 * Base screen for the app's activities. It tints the status bar, registers itself as the
 * application's current activity when created, records pause, resume and destroy states in
 * SharedPrefs, and closes the Realm from RealmManager on stop and destroy. It also offers exits
 * that clear the task and open a blocking screen: logout opens BlockActivity, and the two suspend
 * methods open SuspendActivity or SuspendByCancelActivity. These exits read the application's
 * currentActivity, which onCreate keeps up to date, to avoid opening a screen that is already
 * showing. Click handlers can be wrapped in SafeClickListener through a member extension.
 */
package com.draverel.driver.ui.activities

import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.SharedPrefs
import com.draverel.driver.SuspendByCancelActivity
import com.draverel.driver.database.RealmManager
import com.draverel.driver.api.LifecycleStates
import com.draverel.driver.api.SuspensionInfo
import com.draverel.driver.user.UserSession
import com.draverel.driver.ui.launcher.SplashActivity
import com.draverel.driver.utils.AppConfig
import com.draverel.driver.utils.SafeClickListener
import io.realm.Realm

open class BaseActivity : AppCompatActivity() {

    /**
     * One-shot guard for showSuspendByCancel. Once that method has launched its screen, later
     * calls on this instance do nothing.
     */
    private var canShowSuspend: Boolean = true

    /**
     * Expects a resolved ARGB color, as onCreate passes from ContextCompat.getColor. The window
     * must be allowed to draw the system bar background before statusBarColor has any effect.
     * Below Lollipop, nothing happens.
     */
    fun applyStatusBarColor(color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = color
        }
    }

    fun setStatusBarStyle(color: Int, lightStatus: Boolean) {
        val window = window

        if (window != null) {
            val androidVersion = Build.VERSION.SDK_INT
            if (androidVersion >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                // The color is compared against the two transparent resource IDs. If the caller
                // passes either ID, the status bar is set to white through the application context
                // instead, and nothing is set when the application is null.
                if (color != android.R.color.transparent && color != R.color.transparent) {
                    window.statusBarColor = color
                } else {
                    BravoApplication.getApplicationOrNull()?.let { window.statusBarColor = ContextCompat.getColor(it, R.color.white) }
                }
            }

            // The existing systemUiVisibility bits are kept, and only the light-status bit is
            // toggled. For example, flags 0 with lightStatus true gives just
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR. The flag is applied only on API M and up.
            var flags = window.decorView.systemUiVisibility
            if (androidVersion >= Build.VERSION_CODES.M) {
                flags = if (lightStatus) {
                    flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else {
                    flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                }
                window.decorView.systemUiVisibility = flags
            }
        }
    }

    fun showLogoutDialog(){
        // The alive check uses the application's current activity, but the dialog is built on this
        // activity.
        val currentActivity = BravoApplication.getApplicationOrNull()?.currentActivity

        if (currentActivity != null && !currentActivity.isDestroyed && !currentActivity.isFinishing) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(this.resources.getString(R.string.logout_alert_title))
            builder.setMessage(this.resources.getString(R.string.logout_alert_msg))

            val dialog = builder.create()
            dialog.setCancelable(false)

            if (!dialog.isShowing) {
                dialog.show()
                // The redirect runs after 2000 ms on the main looper whatever the dialog is doing,
                // because the dialog cannot be cancelled.
                Handler(Looper.getMainLooper()).postDelayed(LogoutRedirectTask, 2000)
            }
        }
    }

    /**
     * As an object it holds no reference to the activity that posted it, so the delayed run goes
     * through the application only.
     */
    private object LogoutRedirectTask: Runnable {
        override fun run() {
            BravoApplication.getApplicationOrNull()?.showMessageOrLogout(AppConfig.noInternetMessage)
        }
    }

    fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
        // Replaces any click listener already on the view.
        setOnClickListener(SafeClickListener(onSafeClick = onSafeClick))
    }

    // Same JVM signature as the member extension above, hence the other JVM name.
    @JvmName("setSafeOnClickListenerOn")
    fun setSafeOnClickListener(view: View?, onSafeClick: (View) -> Unit) {
        // A null view is ignored.
        view?.setSafeOnClickListener(onSafeClick)
    }

    fun logout() {
        // Returns early when BlockActivity is already current, so repeated logouts do not stack
        // screens.
        if(BravoApplication.getApplicationOrNull()?.currentActivity is BlockActivity) return
        // The stored user is marked unavailable and saved before location updates stop.
        // finishAffinity then clears this task, and BlockActivity starts from this context.
        val user = UserSession.loadSession().userInfo
        user?.isDriverAvailable = false
        user?.saveUser()
        BravoApplication.getApplicationOrNull()?.stopLocationService()

        finishAffinity()
        val newIntent = Intent(this, BlockActivity::class.java)
        startActivity(newIntent)
    }

    fun showSuspendScreen() {
        val currentActivity = BravoApplication.getApplicationOrNull()?.currentActivity
        if (currentActivity != null) {
            // The location service stops even when SuspendActivity is already showing and the
            // method returns on the next line.
            BravoApplication.getApplicationOrNull()?.stopLocationService()

            if (currentActivity is SuspendActivity) return

            // The "suspend" flag is persisted before the screen switch.
            SharedPrefs.putBoolean("suspend", true)

            BravoApplication.getApplicationOrNull()?.stopLocationService()
            finishAffinity()
            val newIntent = Intent(this, SuspendActivity::class.java)
            startActivity(newIntent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary))
        // Every subclass overwrites currentActivity here, and the exit methods above rely on this
        // value.
        BravoApplication.getApplicationOrNull()?.currentActivity = this
    }

    override fun onDestroy() {
        super.onDestroy()
        // These four screens do not record the destroy state, so the last recorded state (for
        // example pause) stays in place.
        if (this !is SplashActivity && this !is OTPActivity && this !is DrawOverActivity && this !is CollectCashActivity)
            SharedPrefs.putString(LifecycleStates.appStates, LifecycleStates.destroy)

        val realm: Realm = RealmManager.getRealm()
        // Both onStop and onDestroy close the Realm. The isClosed check skips the second close.
        if (!realm.isClosed()) realm.close()
    }

    override fun onPause() {
        super.onPause()
        SharedPrefs.putString(LifecycleStates.appStates, LifecycleStates.pause)
    }

    override fun onResume() {
        // The resume state is written in finally, so it is recorded even if super.onResume throws.
        try { super.onResume() } catch (e: Exception) {} finally {
            SharedPrefs.putString(LifecycleStates.appStates, LifecycleStates.resume)
        }
    }

    override fun onStop() {
        super.onStop()
        val realm: Realm = RealmManager.getRealm()
        if (!realm.isClosed()) realm.close()
    }

    fun showSuspendByCancel(suspendedData: SuspensionInfo?) {
        val currentActivity = BravoApplication.getApplicationOrNull()?.currentActivity
        if (currentActivity != null) {
            BravoApplication.getApplicationOrNull()?.stopLocationService()

            if (currentActivity is SuspendByCancelActivity) return

            if (canShowSuspend) {
                val newIntent = Intent(this, SuspendByCancelActivity::class.java)
                // The SuspensionInfo is passed under "suspended_data". The new screen is started
                // before finishAffinity clears the task.
                newIntent.putExtra("suspended_data", suspendedData)
                startActivity(newIntent)
                canShowSuspend = false
                finishAffinity()
            }
        }
    }
}
