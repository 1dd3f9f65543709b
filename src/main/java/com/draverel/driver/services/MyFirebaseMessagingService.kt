/*
 * Handles Firebase Cloud Messaging. Data messages carry a JSON ride payload under key "d", which
 * is parsed as ApiResponse only when the saved user is available. A payload whose type is
 * RideFlags.FLAG_1 is first acknowledged through ApiController request 61, and its RideEnvelope is
 * posted on the EventBus only after that request succeeds. Any other type is deserialized and
 * posted straight away. Notification payloads are shown as a local notification that opens
 * HomeActivity or SplashActivity, depending on the stored login flag, and new tokens are saved to
 * SharedPrefs.
 */
package com.draverel.driver.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.SharedPrefs
import com.draverel.driver.api2.ApiController
import com.draverel.driver.api2.RideCallback
import com.draverel.driver.api.ErrorResponse
import com.draverel.driver.api.SuccessResponse
import com.draverel.driver.api.model.ApiResponse
import com.draverel.driver.user.UserSession
import com.draverel.driver.g.ride.RideEnvelope
import com.draverel.driver.g.ride.RideFlags
import com.draverel.driver.ui.activities.HomeActivity
import com.draverel.driver.ui.launcher.SplashActivity
import com.draverel.driver.utils.AppConfig
import com.draverel.driver.utils.CommonUtils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.from)
        if (remoteMessage.data?.isNotEmpty()!!) {
        }
        Log.d(TAG, "Message data payload: " + remoteMessage.data)
        // toString on a missing key yields the text "null", not an empty string, so the isNotEmpty
        // check passes; Gson parses "null" to null, and response?.let then skips it.
        val rideResponse: String = remoteMessage.data["d"].toString()
        if (rideResponse.isNotEmpty() && UserSession.loadSession() != null) {
            // Each check reloads the session; ride messages are processed only for a driver marked
            // available.
            if (UserSession.loadSession().userInfo != null) {
                if (UserSession.loadSession().userInfo.isDriverAvailable) {
                    val response = Gson().fromJson(rideResponse, ApiResponse::class.java)
                    response?.let { r ->
                        try {
                            val type = r.type
                            if (type != null && type == RideFlags.FLAG_1) {
                                handleRideRequest(r)
                            } else {
                                // Copying r.type onto the envelope keeps the flag visible to
                                // EventBus subscribers, which receive a RideEnvelope rather than
                                // the ApiResponse.
                                EventBus.getDefault().post(CommonUtils.deserialize(r, RideEnvelope::class.java).also { it.type = r.type })
                            }
                        } catch (t: Throwable) {
                            // Parse or post failures are only printed, so the notification
                            // handling below still runs.
                            t.printStackTrace()
                        }
                    }
                }
            }
        }

        clearPending()
        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Log.d(TAG, "Message Notification Body: " + it.body)
            showMessageNotification(it.body.toString())
        }
    }

    private fun showMessageNotification(messageBody: String) {
        var mainActivityIntent: Intent
        // The stored IsLoggedIn flag picks the entry screen; its default of false sends the user
        // to SplashActivity.
        val hasUserLoggedIn = SharedPrefs.getBooleanWithDefault("IsLoggedIn", false)
        if (hasUserLoggedIn) {
            mainActivityIntent = Intent(this, HomeActivity::class.java)
        } else {
            mainActivityIntent = Intent(this, SplashActivity::class.java)
        }
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // With FLAG_ONE_SHOT the pending intent can be sent only once.
        val pendingIntent = PendingIntent.getActivity(this, 0, mainActivityIntent, PendingIntent.FLAG_ONE_SHOT)
        val channelId = getString(R.string.default_notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Zentra Drive")
                .setContentText(messageBody)
                .setOngoing(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists is allowed, so this can run on every message.
            val channel = NotificationChannel(channelId,
                    "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }
        // The id is fixed at 0, so each new message replaces the previous notification.
        notificationManager.notify(0, notificationBuilder.build())
    }

    override fun onNewToken(token: String) {
        storeToken(token)
    }

    /**
     * The token is written whether or not the application is available; when it is, pending
     * requests are retried after the first write.
     */
    private fun storeToken(token: String) {
        val application = BravoApplication.getAppContext()
        application?.let {
            SharedPrefs.putString(AppConfig.fcmTokenKey, token)
            it.retryPendingRequest()
        }

        SharedPrefs.putString(AppConfig.fcmTokenKey, token)
    }

    /**
     * The envelope is posted only after request 61 with the ride id succeeds; on failure it is
     * logged and dropped, and nothing happens when no controller is available.
     */
    fun handleRideRequest(response: ApiResponse<*>) {
        val envelope = CommonUtils.deserialize(response, RideEnvelope::class.java)
        val controller = ApiController.getInstanceOrNull(this)
        controller?.let { c ->
            val rideRequest = envelope.ride
            c.dispatchRequest(null, rideRequest.id, 61, object : RideCallback {
                override fun onRideEvent(error: ErrorResponse) {
                    Log.v("FloatingWindow", "There is a failure in Ride Request")
                }

                override fun onDriverUpdate(result: SuccessResponse) {
                    EventBus.getDefault().post(envelope.also { it.type = response.type })
                }
            })
        }
    }


    private fun clearPending() {
    }

    companion object {
        private const val TAG = "MyFirebaseMsgService"
    }
}
