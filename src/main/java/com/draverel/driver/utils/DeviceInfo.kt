/*
 * Reads device and build details on demand for the given context: locale language, Android ID,
 * screen size in pixels, a density bucket name and a set of Build fields. Nothing is cached, so
 * each property access queries the system again and reflects the current state, such as a rotated
 * screen.
 */
package com.draverel.driver.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.WindowManager
import java.util.Locale

class DeviceInfo(private val context: Context) {
    val sdkVersion: Int
        get() = Build.VERSION.SDK_INT
    val language: String
        get() = Locale.getDefault().language

    /**
     * The Settings.Secure value can be null; the annotation silences the hardware-identifier lint
     * on the getter only.
     */
    @get:SuppressLint("HardwareIds")
    val androidId: String?
        get() = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    /**
     * Uses Display.getSize above SDK 12 and the older width field before that; both give pixels of
     * the default display.
     */
    val screenWidth: Int
        get() {
            val w: Int
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = windowManager.defaultDisplay
            @Suppress("DEPRECATION")
            if (Build.VERSION.SDK_INT > 12) {
                val size = Point()
                display.getSize(size)
                w = size.x
            } else {
                @Suppress("DEPRECATION")
                w = display.width
            }
            return w
        }
    /**
     * Same branching as screenWidth, but returns the vertical size.
     */
    val screenHeight: Int
        get() {
            val h: Int
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = windowManager.defaultDisplay
            if (Build.VERSION.SDK_INT > 12) {
                val size = Point()
                display.getSize(size)
                h = size.y
            } else {
                @Suppress("DEPRECATION")
                h = display.height
            }
            return h
        }
    /**
     * Only four exact densities map to names; any other value, such as 480 or 213 dpi, yields
     * "other".
     */
    val densityBucket: String
        get() {
            val density = context.resources.displayMetrics.densityDpi
            return when (density) {
                DisplayMetrics.DENSITY_LOW -> "ldpi"
                DisplayMetrics.DENSITY_MEDIUM -> "mdpi"
                DisplayMetrics.DENSITY_HIGH -> "hdpi"
                DisplayMetrics.DENSITY_XHIGH -> "xhdpi"
                else -> "other"
            }
        }
    /**
     * The remaining getters pass Build fields straight through; their values are fixed for the
     * installed system build.
     */
    val model: String
        get() = Build.MODEL
    val manufacturer: String
        get() = Build.MANUFACTURER
    val brand: String
        get() = Build.BRAND
    val serial: String
        get() = Build.SERIAL
    val device: String
        get() = Build.DEVICE
    val product: String
        get() = Build.PRODUCT
    val radioVersion: String?
        get() = Build.getRadioVersion()
    val release: String
        get() = Build.VERSION.RELEASE
    val codename: String
        get() = Build.VERSION.CODENAME
    val fingerprint: String
        get() = Build.FINGERPRINT
    val display: String
        get() = Build.DISPLAY
    val hardware: String
        get() = Build.HARDWARE
    val board: String
        get() = Build.BOARD
    val host: String
        get() = Build.HOST
}
