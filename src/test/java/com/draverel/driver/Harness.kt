/*
 * Drives the app inside Robolectric against a local StubServer. startServer, called before each
 * test, wipes the statics a previous test left, starts the server and routes its push and SMS
 * hooks into the app; stopServer unhooks them. Screens opened through follow keep their
 * ActivityController, so returnTo and rotate can move them through their lifecycle later.
 * startedServices and stoppedServices build and destroy the services the app asked for and share
 * one running list with the ActivityManager shadow. Each interaction ends by running the main
 * looper, so posted work is done before a test asserts.
 */
package com.draverel.driver

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.Service
import android.content.ComponentName
import android.content.ContentProvider
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.provider.Settings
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
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowSettings
import org.junit.Assert.assertTrue
import java.io.File
import java.io.OutputStream
import java.time.Duration
import java.util.function.BiConsumer
import java.util.function.Consumer

/** Runs the app in Robolectric against the replacement server, as a driver would: tap, type, wait. */
object Harness {
    lateinit var server: StubServer

    /** Starts the replacement server, points the app at it and joins its push and SMS to the app. */
    fun startServer(): StubServer {
        // Runs before the new server starts, so nothing the last test's process left behind, such
        // as a client built for its server, carries into this one.
        freshProcess()
        server = StubServer.start(0)
        System.setProperty("driver.api.url", server.url())
        val app = RuntimeEnvironment.getApplication()
        // The first argument is ignored, so every push the server sends lands in this test's
        // Application whoever it is addressed to.
        StubServer.pushSink = BiConsumer { _, data -> FirebaseMessaging.deliver(app, data) }
        StubServer.smsSink = Consumer { text -> SmsRetriever.deliverSms(app, text) }
        installProviders()
        installPhoneApps()
        return server
    }

    /** The apps a phone has for the app's outside intents: a dialer, the system's chooser (camera and
     *  gallery), the overlay permission settings. */
    fun installPhoneApps() {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        // Each filter carries CATEGORY_DEFAULT because implicit startActivity resolution only
        // matches filters with that category; the scheme, when given, lets a data uri such as
        // tel:+923001234567 match.
        fun add(pkg: String, cls: String, action: String, scheme: String?) {
            val c = ComponentName(pkg, cls)
            pm.addActivityIfNotPresent(c)
            pm.addIntentFilterForActivity(c, IntentFilter(action).apply { addCategory(Intent.CATEGORY_DEFAULT); if (scheme != null) addDataScheme(scheme) })
        }
        add("com.android.dialer", "com.android.dialer.DialtactsActivity", Intent.ACTION_DIAL, "tel")
        add("android", "com.android.internal.app.ChooserActivity", Intent.ACTION_CHOOSER, null)
        add("com.android.settings", "com.android.settings.OverlaySettings", Settings.ACTION_MANAGE_OVERLAY_PERMISSION, "package")
    }

    /** Answers the image chooser that [screen] opened as the camera app would: a photo written where the
     *  app asked (MediaStore.EXTRA_OUTPUT of the camera intent), RESULT_OK. */
    fun takePhoto(screen: Activity) {
        // The record is taken off the queue, so a second chooser in the same test is left for the
        // next call.
        val chooser = shadowOf(screen).nextStartedActivityForResult ?: throw AssertionError("no image chooser was opened")
        // The camera intent is expected first among the chooser's initial intents; if the app puts
        // none there, the !! fails the test.
        @Suppress("DEPRECATION")
        val camera = chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!![0] as Intent
        @Suppress("DEPRECATION")
        val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The photo goes through the content resolver to the uri the app chose, so a FileProvider
        // uri resolves only because installProviders created the provider and freshProcess emptied
        // its cache.
        RuntimeEnvironment.getApplication().contentResolver.openOutputStream(output)!!.use { jpeg(it) }
        // The result carries no data, since the app finds the photo at its own output uri;
        // receiveResult matches the chooser intent to the app's request code and calls
        // onActivityResult.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, Intent())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Answers the image chooser that [screen] opened as the gallery would: a picture's uri, RESULT_OK. Returns the picture. */
    fun pickFromGallery(screen: Activity): File {
        val chooser = shadowOf(screen).nextStartedActivityForResult ?: throw AssertionError("no image chooser was opened")
        val picture = File(RuntimeEnvironment.getApplication().filesDir, "gallery-${SystemClock.uptimeMillis()}.jpg")
        picture.outputStream().use { jpeg(it) }
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        shadowOf(Looper.getMainLooper()).idle()
        return picture
    }

    private fun jpeg(out: OutputStream) {
        Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(30, 120, 200)) }
            .compress(Bitmap.CompressFormat.JPEG, 90, out)
    }

    /**
     * Drops what the app keeps for the life of its process (Robolectric gives each test a new Application
     * but keeps the classes, and so their statics): the ApiController with its Retrofit services (and so the
     * server's address), the Realm store, the Firebase sign-in.
     */
    fun freshProcess() {
        // The fields are found by name, so renaming any of them in ApiController breaks every test
        // at startServer with NoSuchFieldException; set(null, null) writes a static field.
        for (name in listOf("instance", "apiService", "secondaryApiService"))
            ApiController::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        // Looked up by name, so a change to the class or its clear method fails only when run,
        // with ClassNotFoundException or NoSuchMethodException.
        Class.forName("io.realm.RealmStore").getDeclaredMethod("clear").apply { isAccessible = true }.invoke(null)
        FirebaseAuth.getInstance().signOut()
        // These maps hold the previous test's activities and services; emptying them lets follow,
        // returnTo and the service lists start clean.
        controllers.clear()
        running.clear()
        services.clear()
        // EventBus.getDefault() would still deliver to the previous test's screens and services
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // FileProvider caches its roots per authority, with the previous test's data directory
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** Creates the content providers of the merged manifest (Picasso's, FileProvider, androidx.startup), as
     *  Android does when the app's process starts; Robolectric leaves them out. */
    fun installProviders() {
        val app = RuntimeEnvironment.getApplication()
        for (p in app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()) {
            // create(p) hands over the ProviderInfo, so the provider is registered under its
            // manifest authority and the content resolver finds it; a provider class missing from
            // the test classpath fails with ClassNotFoundException.
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(p.name) as Class<ContentProvider>).create(p)
        }
    }

    fun stopServer() {
        // The sinks are static, so they are cleared before the stop and nothing the server sends
        // while shutting down reaches this test's Application.
        StubServer.pushSink = null
        StubServer.smsSink = null
        server.stop()
    }

    /** Lets the main looper and the clock run (50 ms steps) until [done] holds. */
    fun waitUntil(what: String, timeoutMs: Long = 15000, done: () -> Boolean) {
        // The timeout is real time while each round moves the looper's clock 50 ms; with the 10 ms
        // sleep a round takes at least 10 ms, so 15 s allows at most 1500 rounds, 75 s of app
        // time.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            // The real sleep gives threads outside the looper, such as HTTP calls to the server,
            // time to post their replies.
            Thread.sleep(10)
        }
    }

    /** Starts the activity that the app asked for last, as Android would. */
    fun follow(from: Activity? = null): Activity {
        // The caller's starts are tried before the Application's, which also records starts from a
        // non-activity context; either call consumes the record it returns.
        val intent = (if (from != null) shadowOf(from).nextStartedActivity else null)
            ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            ?: throw AssertionError("no activity was started")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(type, intent).setup()
        controllers[controller.get()] = controller
        return controller.get()
    }

    /**
     * Keyed by activity instance, so only screens opened by follow or rebuilt by rotate can go to
     * returnTo or rotate; any other screen fails there on !!.
     */
    private val controllers = HashMap<Activity, ActivityController<out Activity>>()

    /** Back to [screen] (started by [follow]) when the screen above it has finished, or when the driver comes back to the
     *  app after [meanwhile]: it is stopped, then restarted and resumed, as Android does. */
    fun returnTo(screen: Activity, meanwhile: () -> Unit = {}): Activity {
        // Pause and stop come before meanwhile, so whatever meanwhile changes, such as server
        // state, is what the screen meets on restart and resume.
        controllers[screen]!!.pause().stop()
        meanwhile()
        controllers[screen]!!.restart().resume()
        return screen
    }

    /** Turns the phone while [screen] (started by [follow]) is shown: Android recreates it from its saved state. Returns the new screen. */
    fun rotate(screen: Activity): Activity {
        // recreate() keeps the controller but puts a new activity in it, so the old key is dropped
        // and the new instance stored for later lookups.
        val controller = controllers.remove(screen)!!.recreate()
        controllers[controller.get()] = controller
        shadowOf(Looper.getMainLooper()).idle()
        return controller.get()
    }

    /** Hands the result of [finished] (started for a result by [caller], then finished) back to [caller], as Android does. */
    fun deliverResult(finished: Activity, caller: Activity) {
        assertTrue("${finished.javaClass.simpleName} has not finished", finished.isFinishing)
        // follow started the finished screen with the intent the caller recorded, so receiveResult
        // can match it to the caller's request code.
        shadowOf(caller).receiveResult(finished.intent, shadowOf(finished).resultCode, shadowOf(finished).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A call to the replacement server with the logged-in driver's token, as the app makes it; asserts the reply is 200. */
    fun api(method: String, vararg fields: Pair<String, Any>, path: String = ""): com.google.gson.JsonObject {
        // Gson turns the map into one flat object: api("driver.ride.accept", "rideId" to id) sends
        // {"methodName":"driver.ride.accept","rideId":id}; a field named methodName replaces the
        // method, since the right-hand map wins.
        val body = com.google.gson.Gson().toJsonTree(mapOf("methodName" to method) + fields).toString()
        val c = java.net.URL(server.url() + path).openConnection() as java.net.HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        // The token comes from the app's saved session, so a call before logging in carries
        // whatever token that session holds.
        c.setRequestProperty("Authorization", "Bearer " + com.draverel.driver.user.UserSession.loadSession().tokenValue)
        c.outputStream.use { it.write(body.toByteArray()) }
        // A non-200 reply fails the test here, naming the method and the server's status message,
        // before the body is read.
        org.junit.Assert.assertEquals("$method: " + c.responseMessage, 200, c.responseCode)
        return com.google.gson.JsonParser.parseString(c.inputStream.bufferedReader().readText()).asJsonObject
    }

    /** The texts a driver sees on [screen]. */
    fun texts(screen: Activity): List<String> = visibleTexts(screen.window.decorView)

    /** The texts a driver sees on the screen. */
    fun visibleTexts(root: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            // isShown is false when the view or any ancestor is not visible or not attached, so a
            // hidden group drops its whole subtree; texts come out depth-first in view order.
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
        // Idling 1.1 s first also runs work posted that far ahead; performClick fires the
        // OnClickListener without touch events, so rows watched by a touch listener need tapItem.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertTrue("not shown: $v", v.isShown)
        v.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Registers the driver +92[phone] on the replacement server unless a test did (when [ready], with the onboarding
     * checklist complete) and logs in from the app's start as a driver would: location permissions and the overlay
     * permission granted, splash, promo banner closed, "Sign In", phone typed, Next, the PIN from the SMS,
     * Next. Returns the screen the app opens then (HomeActivity when ready, else ToDoActivity).
     */
    fun logIn(phone: String = "3001234567", ready: Boolean = true): Activity {
        // A driver the test added beforehand under this number keeps its own state; only a missing
        // one is created, with ready.
        if (server.driver("92", phone) == null) server.addDriver("92", phone, ready)
        ShadowSettings.setCanDrawOverlays(true)
        return enterPinFromSms(openPinScreen(phone))
    }

    /** From the app's start to the PIN screen of a log-in: "Sign In", [phone] typed, Next. Returns the PIN screen. */
    fun openPinScreen(phone: String): Activity {
        val login = startApp()
        tap(login.findViewById(R.id.tvAlreadyaccount))
        waitUntil("log-in form") { login.findViewById<View>(R.id.btnNext)?.isShown == true }
        login.findViewById<EditText>(R.id.etPhone).setText(phone)
        tap(login.findViewById(R.id.btnNext))
        waitUntil("PIN screen") { shadowOf(login).peekNextStartedActivity() != null }
        return follow(login)
    }

    /**
     * Starts the app from its launcher with the location permissions granted, as a driver whose phone
     * has them: splash, promo banner closed. Returns the screen the splash routes to.
     */
    fun startApp(): Activity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.FOREGROUND_SERVICE)
        // The splash is built directly, not through follow, so returnTo and rotate cannot take it.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var banner: DialogFragment? = null
        waitUntil("promo banner") {
            // Looked up every round because the fragment is added later; its close button can be
            // tapped only once its view exists.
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
        // The PIN arrives by the server's SMS hook, so Next is tapped only once all 6 characters
        // are in the field.
        waitUntil("PIN from the SMS") { pin.text.length == 6 }
        tap(otp.findViewById(R.id.btnNext))
        waitUntil("next screen") { shadowOf(otp).peekNextStartedActivity() != null }
        return follow(otp)
    }

    /** Types [text] into [field] key by key, as the keyboard does (text watchers see each character). */
    fun type(field: EditText, text: String) {
        field.requestFocus()
        // One character at a time calls each TextWatcher per character: typing "abc" gives three
        // afterTextChanged calls, where setText gives one.
        for (c in text) field.text.append(c)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits until [text] is part of a text the driver sees on [screen] (its window, snackbars included). */
    fun waitForText(screen: Activity, text: String) {
        waitUntil("\"$text\" on ${screen.javaClass.simpleName}") { visibleTexts(screen.window.decorView).any { text in it } }
    }

    /** Taps row [position] of a RecyclerView (a touch down and up at its centre, as a finger would). */
    fun tapItem(rv: RecyclerView, position: Int) {
        // Pending layout and adapter changes run first; a row not laid out, such as one scrolled
        // off screen, gives no view and fails with "no row".
        shadowOf(Looper.getMainLooper()).idle()
        val row = rv.layoutManager!!.findViewByPosition(position) ?: throw AssertionError("no row $position")
        // Row edges are relative to the RecyclerView, the space its dispatchTouchEvent expects: a
        // row at 0..480 by 100..200 is touched at (240, 150).
        val x = (row.left + row.right) / 2f
        val y = (row.top + row.bottom) / 2f
        val t = SystemClock.uptimeMillis()
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // Down and up share one downTime and lie 50 ms apart, far below the long-press timeout, so
        // a GestureDetector reads them as a single tap.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * running is what the ActivityManager shadow reports; services maps a class name to the
     * controller of its one live instance.
     */
    private val running = ArrayList<ActivityManager.RunningServiceInfo>()
    private val services = HashMap<String, ServiceController<out Service>>()

    /**
     * Destroys every service the app asked Android to stop since the last call and takes it off the running
     * list, as Android does (Robolectric only records the stop). Returns the services stopped now.
     */
    fun stoppedServices(): List<Service> {
        val app = RuntimeEnvironment.getApplication()
        val out = ArrayList<Service>()
        while (true) {
            // A stopped service that startedServices never created has no controller, so it only
            // leaves running and is not returned.
            val name = (shadowOf(app).nextStoppedService ?: break).component!!.className
            services.remove(name)?.let { out.add(it.destroy().get()) }
            running.removeIf { it.service.className == name }
        }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(running)
        return out
    }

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
            val live = services[type.name]?.get()
            if (live != null) { live.onStartCommand(intent, 0, out.size + 1); continue }
            // Starts asked for together reach the service before any network reply, as on Android
            // (ServiceController.startCommand runs the main looper, which lets a fast reply in first).
            val controller = Robolectric.buildService(type, intent).create()
            controller.get().onStartCommand(intent, 0, out.size + 1)
            // Stored by class name, so a later start or stop of the same class finds this
            // instance.
            services[type.name] = controller
            out.add(controller.get())
            running.removeIf { it.service.className == type.name }
            running.add(ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, type) })
        }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(running)
        return out
    }
}
