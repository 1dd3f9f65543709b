package com.draverel.driver

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.Service
import android.content.ComponentName
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.draverel.driver.ui.launcher.SplashActivity
import com.draverel.driver.api2.ApiController
import com.draverel.driver.stubserver.StubServer
import com.google.firebase.auth.FirebaseAuth
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.firebase.messaging.FirebaseMessaging
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import org.junit.Assert.assertTrue
import java.io.File
import java.time.Duration
import java.util.function.BiConsumer
import java.util.function.Consumer

/** Runs the app in Robolectric against the replacement server, as a driver would: tap, type, wait. */
object Harness {
    lateinit var server: StubServer

    /** Starts the replacement server, points the app at it and joins its push and SMS to the app. */
    fun startServer(): StubServer {
        freshProcess()
        server = StubServer.start(0)
        System.setProperty("driver.api.url", server.url())
        val app = RuntimeEnvironment.getApplication()
        StubServer.pushSink = BiConsumer { _, data -> FirebaseMessaging.deliver(app, data) }
        StubServer.smsSink = Consumer { text -> SmsRetriever.deliverSms(app, text) }
        installProviders()
        return server
    }

    /**
     * Drops what the app keeps for the life of its process (Robolectric gives each test a new Application
     * but keeps the classes, and so their statics): the ApiController with its Retrofit services (and so the
     * server's address), the Realm store, the Firebase sign-in.
     */
    fun freshProcess() {
        for (name in listOf("instance", "apiService", "secondaryApiService"))
            ApiController::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        Class.forName("io.realm.RealmStore").getDeclaredMethod("clear").apply { isAccessible = true }.invoke(null)
        FirebaseAuth.getInstance().signOut()
        // FileProvider caches its roots per authority, with the previous test's data directory
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** Creates the content providers of the merged manifest (Picasso's, FileProvider, androidx.startup), as
     *  Android does when the app's process starts; Robolectric leaves them out. */
    fun installProviders() {
        val app = RuntimeEnvironment.getApplication()
        for (p in app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()) {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(p.name) as Class<ContentProvider>).create(p)
        }
    }

    fun stopServer() {
        StubServer.pushSink = null
        StubServer.smsSink = null
        server.stop()
    }

    /** Lets the main looper and the clock run (50 ms steps) until [done] holds. */
    fun waitUntil(what: String, timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /** Starts the activity that the app asked for last, as Android would. */
    fun follow(from: Activity? = null): Activity {
        val intent = (if (from != null) shadowOf(from).nextStartedActivity else null)
            ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            ?: throw AssertionError("no activity was started")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The texts a driver sees on the screen. */
    fun visibleTexts(root: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    fun screenshot(root: View, file: File) {
        val w = if (root.width > 0) root.width else 480
        val h = if (root.height > 0) root.height else 800
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Taps [v] as a driver would: lets ~1 s pass first, so a debounced SafeClickListener takes the tap. */
    fun tap(v: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertTrue("not shown: $v", v.isShown)
        v.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Registers the driver +92[phone] on the replacement server (when [ready], with the onboarding checklist
     * complete) and logs in from the app's start as a driver would: location permissions and the overlay
     * permission granted, splash, promo banner closed, "Sign In", phone typed, Next, the PIN from the SMS,
     * Next. Returns the screen the app opens then (HomeActivity when ready, else ToDoActivity).
     */
    fun logIn(phone: String = "3001234567", ready: Boolean = true): Activity {
        server.addDriver("92", phone, ready)
        ShadowSettings.setCanDrawOverlays(true)
        val login = startApp()
        tap(login.findViewById(R.id.tvAlreadyaccount))
        waitUntil("log-in form") { login.findViewById<View>(R.id.btnNext)?.isShown == true }
        login.findViewById<EditText>(R.id.etPhone).setText(phone)
        tap(login.findViewById(R.id.btnNext))
        waitUntil("PIN screen") { shadowOf(login).peekNextStartedActivity() != null }
        return enterPinFromSms(follow(login))
    }

    /**
     * Starts the app from its launcher with the location permissions granted, as a driver whose phone
     * has them: splash, promo banner closed. Returns the screen the splash routes to.
     */
    fun startApp(): Activity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.FOREGROUND_SERVICE)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var banner: DialogFragment? = null
        waitUntil("promo banner") {
            banner = splash.supportFragmentManager.findFragmentByTag("MyTag") as DialogFragment?
            banner?.view != null
        }
        tap(banner!!.requireView().findViewById(R.id.ivCancel))
        waitUntil("next screen") { shadowOf(splash).peekNextStartedActivity() != null }
        return follow(splash)
    }

    /** On the PIN screen: waits for the PIN from the SMS to fill in, taps Next, returns the screen opened next. */
    fun enterPinFromSms(otp: Activity): Activity {
        val pin = otp.findViewById<EditText>(R.id.otpView)
        waitUntil("PIN from the SMS") { pin.text.length == 6 }
        tap(otp.findViewById(R.id.btnNext))
        waitUntil("next screen") { shadowOf(otp).peekNextStartedActivity() != null }
        return follow(otp)
    }

    /** Waits until [text] is part of a text the driver sees on [screen] (its window, snackbars included). */
    fun waitForText(screen: Activity, text: String) {
        waitUntil("\"$text\" on ${screen.javaClass.simpleName}") { visibleTexts(screen.window.decorView).any { text in it } }
    }

    /** Taps row [position] of a RecyclerView (a touch down and up at its centre, as a finger would). */
    fun tapItem(rv: RecyclerView, position: Int) {
        shadowOf(Looper.getMainLooper()).idle()
        val row = rv.layoutManager!!.findViewByPosition(position) ?: throw AssertionError("no row $position")
        val x = (row.left + row.right) / 2f
        val y = (row.top + row.bottom) / 2f
        val t = SystemClock.uptimeMillis()
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Brings [a] back to the front after a screen it opened (e.g. [follow]) has finished, as Android does:
     * paused and stopped while covered, then restarted, resumed and post-resumed (its fragments resume too).
     */
    fun returnTo(a: Activity) {
        ReflectionHelpers.getField<ActivityController<*>>(shadowOf(a), "controller")
            .pause().stop().restart().resume().postResume()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private val running = ArrayList<ActivityManager.RunningServiceInfo>()

    /**
     * Creates and starts every service the app asked Android to start since the last call (Robolectric only
     * records them) and lists them as running with the ActivityManager. Returns the services started now.
     */
    fun startedServices(): List<Service> {
        val app = RuntimeEnvironment.getApplication()
        val out = ArrayList<Service>()
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Service>
            // A second start of a service that is running goes to the same instance, as on Android.
            val live = out.firstOrNull { it.javaClass == type }
            if (live != null) { live.onStartCommand(intent, 0, out.size + 1); continue }
            out.add(Robolectric.buildService(type, intent).create().startCommand(0, out.size + 1).get())
            running.removeIf { it.service.className == type.name }
            running.add(ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, type) })
        }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(running)
        return out
    }
}
