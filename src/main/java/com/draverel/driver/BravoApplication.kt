/*
 * Acts as the process-wide Application: onCreate stores the instance and context in the companion
 * object, initialises Realm and the device-detail reader, and registers a connectivity receiver,
 * so the companion accessors return null until onCreate has run. Activities and the location
 * service report themselves through the currentActivity and locationService properties, and most
 * other methods branch on the current activity's type. onResult receives connection checks and
 * either dismisses the snackbar or shows a no-connection notice. logout tears down sockets, API
 * client, preferences, Firebase and Realm data. createDriverInfo gathers device fields into a
 * DeviceInfo for API calls.
 */
package com.draverel.driver

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import com.draverel.driver.api2.ApiController
import com.draverel.driver.api2.RideCallback
import com.draverel.driver.database.RealmTransactions
import com.draverel.driver.api.DeviceInfo
import com.draverel.driver.api.ErrorResponse
import com.draverel.driver.api.SuccessResponse
import com.draverel.driver.api.model.ApiResponse as WebResponse
import com.draverel.driver.g.ride.Ride
import com.draverel.driver.receiver.ApplicationReceiver
import com.draverel.driver.services.LocationService
import com.draverel.driver.socket.SocketHolder
import com.draverel.driver.ui.activities.BlockActivity
import com.draverel.driver.ui.activities.HomeActivity
import com.draverel.driver.ui.activities.LoginActivity
import com.draverel.driver.ui.launcher.SplashActivity
import com.draverel.driver.utils.AppConfig
import com.draverel.driver.utils.CommonUtils
import com.draverel.driver.utils.DeviceInfo as DeviceDetails
import com.draverel.driver.utils.NetworkUtils
import com.draverel.driver.utils.SnackbarUtils
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.iid.FirebaseInstanceId
import com.draverel.driver.SharedPrefs.clearPreferences
import com.draverel.driver.SharedPrefs.getStringWithDefault
import com.draverel.driver.SharedPrefs.putBoolean
import io.realm.Realm
import java.net.NetworkInterface
import java.util.Collections

class BravoApplication : androidx.multidex.MultiDexApplication(), NetworkUtils.InternetCheckCallback, RideCallback {
    /**
     * Callback passed with the stored token in retryPendingRequest; both handlers only read the
     * event code.
     */
    private class EventSubscriber : RideCallback {
        override fun onRideEvent(event: ErrorResponse) {
            event.code
        }

        override fun onDriverUpdate(event: SuccessResponse) {
            event.code
        }
    }

    /**
     * Runs on its own thread from logout, so the Firebase call does not block the caller; any
     * exception is swallowed inside the thread.
     */
    private object InstanceIdRefresher : Runnable {
        override fun run() {
            try {
                FirebaseInstanceId.getInstance().deleteInstanceId()
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Created in onCreate and registered for CONNECTIVITY_ACTION in registerConnectivityReceiver.
     */
    private var connectivityReceiver: ApplicationReceiver? = null
    /**
     * Overwritten from Settings.Secure on every createDriverInfo call.
     */
    private var androidId: String? = null
    /**
     * Set in onCreate; while it is null, createDriverInfo returns null.
     */
    private var userSession: DeviceDetails? = null
    /**
     * The JvmName annotations give the generated accessors distinct JVM names, so they do not
     * clash with the explicit getCurrentActivity and setCurrentActivity below.
     */
    @get:JvmName("currentActivityValue") @set:JvmName("currentActivityAssign")
    var currentActivity: Activity? = null
    /**
     * Cleared by stopLocationService after the service is stopped; getLocationService and
     * getService both return it.
     */
    @get:JvmName("locationServiceValue") @set:JvmName("locationServiceAssign")
    var locationService: LocationService? = null

    fun getCurrentActivity(): Activity? {
        return currentActivity
    }

    fun setCurrentActivity(currentActivity: Activity?) {
        this.currentActivity = currentActivity
    }

    fun getLocationService(): LocationService? {
        return locationService
    }

    fun getService(): LocationService? {
        return locationService
    }

    fun setLocationService(locationService: LocationService?) {
        this.locationService = locationService
    }

    /**
     * Uses only the interface named wlan0 and formats each byte as two uppercase hex digits plus a
     * colon, then drops the trailing colon, so bytes 0x0A and 0x1B give "0A:1B". Returns an empty
     * string when wlan0 has no hardware address, and the fixed fallback when no wlan0 exists or
     * listing throws.
     */
    private val macAddress: String
        get() {
            try {
                val all: List<NetworkInterface> =
                    Collections.list(NetworkInterface.getNetworkInterfaces())
                for (nif in all) {
                    if (nif.getName() != "wlan0") continue

                    val macBytes = nif.getHardwareAddress() ?: return ""

                    val res1 = StringBuilder()
                    for (b in macBytes) {
                        res1.append(String.format("%02X:", b))
                    }

                    if (res1.length > 0) {
                        res1.deleteCharAt(res1.length - 1)
                    }
                    return res1.toString()
                }
            } catch (ignored: Exception) {
            }
            return "02:00:00:00:00:00"
        }

    /**
     * Offline, the message is shown in a snackbar with a close action on the current activity;
     * online with a current activity, the user is logged out and sent to LoginActivity. Online
     * with no current activity, nothing happens.
     */
    fun showMessageOrLogout(message: String?) {
        if (!NetworkUtils.isNetworkConnected(getApplication())) {
            SnackbarUtils.show(
                getApplication()?.currentActivity,
                getApplication()?.currentActivity?.window?.decorView?.rootView,
                message,
                "close",
                false
            )
        } else {
            val ctxt = getApplication()?.currentActivity
            if (ctxt != null) {
                SnackbarUtils.dismiss()

                getApplication()?.logout()

                // NEW_TASK is required because startActivity is called on the Application context,
                // not on an activity.
                val intent = Intent(appContext, LoginActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
                // finishAffinity closes the old activity and those below it in its task, so back
                // does not return to logged-in screens.
                if (!ctxt.isFinishing) {
                    ctxt.finishAffinity()
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first so companion accessors work for anything the later steps trigger.
        instance = this
        appContext = getApplicationContext()
        connectivityReceiver = ApplicationReceiver()

        // Realm must be initialised before any Realm use, such as RealmTransactions.deleteAll in
        // logout.
        Realm.init(this)
        userSession = DeviceDetails(this)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        registerConnectivityReceiver()
    }

    /**
     * Registers for CONNECTIVITY_ACTION on both sides of the API-level check.
     */
    fun registerConnectivityReceiver() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            registerReceiver(
                connectivityReceiver,
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            )
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            registerReceiver(
                connectivityReceiver,
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            )
        }
    }

    /**
     * All steps share one try block, so an exception in any step silently skips the rest; for
     * example, if signOut throws, Realm data is not deleted and firstEnter is not set.
     */
    fun logout() {
        try {
            stopLocationService()
            SocketHolder.close()
            ApiController.clearInstance()

            clearPreferences()
            AppConfig.pendingUri = null

            Thread(InstanceIdRefresher).start()

            FirebaseAuth.getInstance().signOut()
            RealmTransactions.deleteAll()
            // Written after clearPreferences so this flag survives the clearing.
            putBoolean("firstEnter", true)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Copies fields from userSession into a new DeviceInfo and adds the Secure ANDROID_ID, the
     * wlan0 MAC and the package name.
     */
    fun createDriverInfo(): DeviceInfo? {
        androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        val packageName: String = applicationContext.getPackageName()
        val driverInfo = DeviceInfo()
        if (userSession != null) {
            driverInfo.releaseBuildVersion = userSession!!.release
            driverInfo.setBuildVersionCodeName(userSession!!.codename)
            driverInfo.manufacturer = userSession!!.manufacturer
            driverInfo.model = userSession!!.model
            driverInfo.product = userSession!!.product
            driverInfo.fingerprint = userSession!!.fingerprint
            driverInfo.hardware = userSession!!.hardware
            driverInfo.radioVersion = userSession!!.radioVersion
            driverInfo.device = userSession!!.device
            driverInfo.board = userSession!!.board
            driverInfo.displayVersion = userSession!!.display
            driverInfo.buildBrand = userSession!!.brand
            driverInfo.host = userSession!!.host
            driverInfo.serial = userSession!!.serial
            driverInfo.osVersion = userSession!!.release
            driverInfo.language = userSession!!.language
            driverInfo.sdkVersion = userSession!!.sdkVersion.toString()
            driverInfo.screenDensity = userSession!!.densityBucket
            driverInfo.screenHeight = userSession!!.screenHeight.toString() + ""
            driverInfo.screenWidth = userSession!!.screenWidth.toString() + ""
            driverInfo.androidId = userSession!!.androidId
            // Appending an empty string turns a null ANDROID_ID into the text "null" rather than a
            // null field.
            driverInfo.deviceId = androidId + ""
            driverInfo.macAddress = macAddress + ""
            driverInfo.packageName = packageName
            return driverInfo
        }

        return null
    }

    /**
     * Re-sends the token stored under AppConfig.fcmTokenKey, except while LoginActivity or
     * SplashActivity is current or when no activity is set.
     */
    fun retryPendingRequest() {
        getCurrentActivity()?.let {
            if (it !is LoginActivity && it !is SplashActivity) {
                val pendingTokenString =
                    getStringWithDefault(AppConfig.fcmTokenKey, "")
                // An empty stored value means no token is waiting, and so does a missing key,
                // since the default is empty.
                pendingTokenString.takeIf { it.isNotEmpty() }?.let {
                    // When no API client exists yet, the token stays stored and nothing is sent.
                    val apiClient = ApiController.getInstanceOrNull(this)
                    if (apiClient != null) {
                        // 43 is the request type sent with the stored token
                        apiClient.dispatchRequest(
                            null,
                            pendingTokenString,
                            43,
                            EventSubscriber()
                        )
                    }
                }
            }
        }
    }

    /**
     * Does nothing before onCreate has set appContext, or when the service is not running.
     */
    fun stopLocationService() {
        appContext?.run {
            if (CommonUtils.isServiceRunning(LocationService::class.java, this)) {
                this@BravoApplication.stopService(Intent(this, LocationService::class.java))
                locationService = null
            }
        }
    }

    /**
     * A null current activity passes the type check, so the service is still restarted when no
     * activity is shown.
     */
    fun restartLocationService() {
        val context = applicationContext
        val activity = currentActivity
        if (activity !is BlockActivity && activity !is SuspendByCancelActivity) {
            context?.let {
                System.out.println("destroy:app " + CommonUtils.isServiceRunning(LocationService::class.java, it))
                Log.e(
                    "destroy",
                    "destroy:app " + CommonUtils.isServiceRunning(LocationService::class.java, it)
                )
                // Starts only when the service is not already running, and does so on a new thread
                // through ServiceStarter.
                if (!CommonUtils.isServiceRunning(LocationService::class.java, it)) {
                    Thread(ServiceStarter(it, this)).start()
                }
            }
        }

    }

    /**
     * The body is cast unchecked to WebResponse, so a different body type throws
     * ClassCastException; codes other than 77 are ignored.
     */
    override fun onDriverUpdate(event: SuccessResponse) {
        val code = event.code
        val message = event.body as WebResponse<*>
        when (code) {
            // 77: response that is parsed into DeviceInfo
            77 -> CommonUtils.deserialize(message, DeviceInfo::class.java)
        }
    }

    override fun onRideEvent(event: ErrorResponse) {

    }

    /**
     * Nothing happens when no activity is current or the current one is finishing.
     */
    override fun onResult(connected: Boolean) {
        getCurrentActivity()?.let {
            if (!it.isFinishing) {
                // Fetching the pending rides needs a current ride, a connection and HomeActivity in front.
                if (Ride.loadCurrent() != null) {
                    if (connected && getCurrentActivity() is HomeActivity) {
                        (getCurrentActivity() as HomeActivity).fetchPendingRides()
                    }
                }

                // When connected, any snackbar is dismissed whatever the activity; when not
                // connected, the notice is shown only on HomeActivity.
                if (connected) {
                    SnackbarUtils.dismiss()
                } else if (getCurrentActivity() is HomeActivity) {
                    val act = getCurrentActivity()
                    act?.run {
                        SnackbarUtils.show(
                            this,
                            window?.decorView?.rootView,
                            "No Internet connection!",
                            "close",
                            false
                        )
                    }
                }
            }
        }

    }

    /**
     * Holds the context and application used to start LocationService off the calling thread.
     */
    private class ServiceStarter(context: Context, application: BravoApplication) : Runnable {
        private var context: Context
        private var application: BravoApplication

        init {
            this.context = context
            this.application = application
        }

        override fun run() {
            // The LocationService instance only supplies its class for the Intent.
            LocationService().run {
                val serviceIntentVal = Intent(appContext, this::class.java)
                // From Android O, background apps must use startForegroundService; older versions
                // use startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(serviceIntentVal)
                } else {
                    context.startService(serviceIntentVal)
                }

                try {
                    Thread.sleep(100)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * The accessors below all return the same stored instance, including getAppContext; only
     * getContext returns appContext. Both stay null until onCreate runs.
     */
    companion object {
        /**
         * JvmName keeps the generated getter from clashing with the explicit getInstance and
         * getAppContext functions.
         */
        @get:JvmName("instanceValue")
        var instance: BravoApplication? = null
            private set
        @get:JvmName("appContextValue")
        var appContext: Context? = null
            private set

        fun getContext(): Context? {
            return appContext
        }

        fun getApplication(): BravoApplication? {
            return instance
        }

        @get:JvmName("applicationOrNullValue")
        val applicationOrNull: BravoApplication?
            get() = instance

        fun getApplicationOrNull(): BravoApplication? = instance

        fun getInstance(): BravoApplication? = instance

        fun getApplicationInstance(): BravoApplication? = instance

        fun getAppInstance(): BravoApplication? = instance

        fun getAppContext(): BravoApplication? = instance
    }
}
