package com.draverel.driver

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.Service
import android.content.ComponentName
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.draverel.driver.ui.launcher.SplashActivity
import com.draverel.driver.stubserver.StubServer
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.firebase.messaging.FirebaseMessaging
import org.robolectric.Robolectric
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
        server = StubServer.start(0)
        System.setProperty("driver.api.url", server.url())
        val app = RuntimeEnvironment.getApplication()
        StubServer.pushSink = BiConsumer { _, data -> FirebaseMessaging.deliver(app, data) }
        StubServer.smsSink = Consumer { text -> SmsRetriever.deliverSms(app, text) }
        return server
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
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.FOREGROUND_SERVICE)
        ShadowSettings.setCanDrawOverlays(true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var banner: DialogFragment? = null
        waitUntil("promo banner") {
            banner = splash.supportFragmentManager.findFragmentByTag("MyTag") as DialogFragment?
            banner?.view != null
        }
        tap(banner!!.requireView().findViewById(R.id.ivCancel))
        waitUntil("log-in screen") { shadowOf(splash).peekNextStartedActivity() != null }
        val login = follow(splash)
        tap(login.findViewById(R.id.tvAlreadyaccount))
        waitUntil("log-in form") { login.findViewById<View>(R.id.btnNext)?.isShown == true }
        login.findViewById<EditText>(R.id.etPhone).setText(phone)
        tap(login.findViewById(R.id.btnNext))
        waitUntil("PIN screen") { shadowOf(login).peekNextStartedActivity() != null }
        val otp = follow(login)
        val pin = otp.findViewById<EditText>(R.id.otpView)
        waitUntil("PIN from the SMS") { pin.text.length == 6 }
        tap(otp.findViewById(R.id.btnNext))
        waitUntil("next screen") { shadowOf(otp).peekNextStartedActivity() != null }
        return follow(otp)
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
            out.add(Robolectric.buildService(type, intent).create().startCommand(0, out.size + 1).get())
            running.removeIf { it.service.className == type.name }
            running.add(ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, type) })
        }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(running)
        return out
    }
}
