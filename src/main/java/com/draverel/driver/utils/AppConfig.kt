/*
 * Holds app-wide constants and a little mutable state. String keys and a no-internet logout
 * message are each exposed as a read-only property that returns a private constant. baseUrl and
 * locationUrl are worked out again on every read: when the driver.api.url system property is set
 * it overrides both, and otherwise isProduction picks the host.
 */
package com.draverel.driver.utils

import android.net.Uri

object AppConfig {

    /**
     * Process-wide mutable values, like expanded below; whatever a caller assigns lasts until it
     * is reassigned or the process ends.
     */
    var pendingUri: Uri? = null

    var expanded = false

    private const val PRODUCTION_ENV = "production"
    private const val DEVELOPMENT_ENV = "development"
    val vehicleAddBackKey: String
        get() = VEHICLE_ADD_BACK_KEY
    private const val VEHICLE_ADD_BACK_KEY = "vehicleaddback"
    val bundleDataKey: String
        get() = BUNDLE_DATA_KEY
    private const val BUNDLE_DATA_KEY = "bundleData"
    val walletPostKey: String
        get() = WALLET_POST_KEY
    private const val WALLET_POST_KEY = "walletPOST"
    val slideOffsetKey: String
        get() = SLIDE_OFFSET_KEY
    private const val SLIDE_OFFSET_KEY = "SLIDE_OFFSET"
    val isExpandedKey: String
        get() = IS_EXPANDED_KEY
    private const val IS_EXPANDED_KEY = "IS_EXPANDED"
    val fcmTokenKey: String
        get() = FCM_TOKEN_KEY
    private const val FCM_TOKEN_KEY = "FCMToken"
    val noInternetMessage: String
        get() = NO_INTERNET_MESSAGE
    private const val NO_INTERNET_MESSAGE = "No or weak internet! unable to logout"

    /**
     * Compares the literal "production" with PRODUCTION_ENV, ignoring case; both hold the same
     * text, so this returns true and the URL getters take their first host.
     */
    @JvmStatic
    fun isProduction(): Boolean {
        return "production".equals(PRODUCTION_ENV, ignoreCase = true)
    }

    val baseUrl: String
        get() = if (System.getProperty("driver.api.url") != null) System.getProperty("driver.api.url") else if (isProduction()) {
            "https://api.service.example"
        } else {
            "https://api.service.exampleapi/v1/"
        }

    val locationUrl: String
        get() = if (System.getProperty("driver.api.url") != null) System.getProperty("driver.api.url") else if (isProduction()) {
            "https://location.service.example"
        } else {
            "https://api.service.exampleapi/v1/"
        }

    fun getDevelopmentEnv(): String {
        return DEVELOPMENT_ENV
    }

}
