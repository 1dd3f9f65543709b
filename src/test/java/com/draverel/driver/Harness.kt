package com.draverel.driver

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.draverel.driver.stubserver.StubServer
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.firebase.messaging.FirebaseMessaging
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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
}
