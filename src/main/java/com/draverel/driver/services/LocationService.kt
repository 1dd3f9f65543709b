/*
 * Keeps location tracking and ride actions in one long-lived object that the screens reach through
 * BravoApplication.locationService, which is set in onCreate and cleared in onDestroy. Each fix is
 * routed by whether the stored current ride has an active status. Ride actions go out through
 * requestDriverAction, whose DriverAction wrapper stores the reply's ride and refreshes the route
 * before the screen's own callback runs. For its background posts the service is its own
 * RideCallback: errors are only logged, and only the route reply is passed on.
 */
package com.draverel.driver.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Location
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.SharedPrefs
import com.draverel.driver.api.ErrorResponse
import com.draverel.driver.api.SuccessResponse
import com.draverel.driver.api.model.ApiResponse
import com.draverel.driver.api.model.RoutePoint
import com.draverel.driver.api.model.RouteRequest
import com.draverel.driver.api.model.route.Routes
import com.draverel.driver.api2.ApiController
import com.draverel.driver.api2.RideCallback
import com.draverel.driver.callback.RideActionListener
import com.draverel.driver.g.ride.GeoPoint
import com.draverel.driver.g.ride.LocationBatch
import com.draverel.driver.g.ride.LocationCallRequest
import com.draverel.driver.g.ride.Ride
import com.draverel.driver.g.ride.RideEnvelope
import com.draverel.driver.g.ride.RideEvent
import com.draverel.driver.g.ride.RideFeedback
import com.draverel.driver.g.ride.RouteTrack
import com.draverel.driver.g.ride.TimedLocation
import com.draverel.driver.utils.CommonUtils
import com.draverel.driver.utils.MockLocationDetector
import com.draverel.driver.utils.ProgressUtils
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus

/**
 * The foreground service that runs while the driver is available or in a ride (started and
 * stopped by BravoApplication). Fixes come through MockLocationDetector, which drops mock ones:
 * outside a ride each fix is posted as the driver's location (20, with the device info); during a
 * ride it is added to the ride's RouteTrack and posted as an in-ride location (21) and a beat (22).
 * It rings the ride-request alert, fetches the route to the ride's next point (74) and posts it
 * (sticky) on EventBus for the map, and sends the ride actions the screens ask for.
 */
class LocationService : Service(), MockLocationDetector.MockLocationListener, RideCallback {

    /**
     * The generated getter is renamed because getLastLocation below has the same JVM signature;
     * only onLocationUpdate writes the value.
     */
    @get:JvmName("lastLocationValue")
    var lastLocation: Location? = null
        private set

    /**
     * The ride-request alert. Once the request is handled it is stopped, not dropped, so callers
     * can still read isPlaying.
     */
    var player: MediaPlayer? = null
        private set

    private var detector: MockLocationDetector? = null
    /**
     * cancelRide notifies these and then empties the list, so a screen must add itself again to
     * hear about the next ride.
     */
    private val rideListeners = ArrayList<RideActionListener>()

    override fun onCreate() {
        super.onCreate()
        BravoApplication.instance?.locationService = this
        // Runs as a foreground service with an ongoing notification, so Android keeps it running
        // while the app is in the background.
        startForeground(NOTIFICATION_ID, buildNotification())
        detector = MockLocationDetector()
        detector?.setLocationListener(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Asks Android to recreate the service after it is killed; the intent is not read, since
        // tracking starts in onCreate.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        detector?.removeLocationUpdates()
        player?.release()
        player = null
        // Cleared only while the application still points at this instance, so a newer service
        // that has already registered itself is not unset.
        if (BravoApplication.instance?.locationService == this) {
            BravoApplication.instance?.locationService = null
        }
        super.onDestroy()
    }

    fun getLastLocation(): Location? {
        return lastLocation
    }

    override fun onLocationUpdate(location: Location) {
        lastLocation = location
        val ride = Ride.loadCurrent()
        // Example: a stored status of "accept", in any case, counts as active and the fix joins
        // the ride's track; "Request" does not, so the fix is posted as the plain driver location.
        if (isActive(ride)) {
            val point = TimedLocation.fromLocation(location)
            // Saved before sending, so the track keeps the fix even when no ApiController exists
            // and the method returns early, skipping both posts.
            RouteTrack.loadOrCreate().addLocation(point).saveToRealm()
            val controller = ApiController.getInstanceOrNull(this) ?: return
            controller.dispatchRequest(LocationBatch.create(arrayListOf(point)).toJson(), null, 21, this)
            controller.sendBeatForRide(ride!!.getId(), this)
        } else {
            postLocation(location)
        }
    }

    override fun onWarning(warning: String) {
        Log.w(TAG, warning)
    }

    /**
     * The driver's location with the device info (20).
     */
    fun postLocation(location: Location) {
        val request = LocationCallRequest.create(
            GeoPoint.fromLocation(location),
            BravoApplication.instance?.createDriverInfo()
        )
        ApiController.getInstanceOrNull(this)?.dispatchRequest(null, request, 20, this)
    }

    /**
     * A ride request reached the map screen: it is kept under "ride" and the alert rings until
     * the request is handled.
     */
    fun handleRideEvent(envelope: RideEnvelope) {
        SharedPrefs.putString("ride", Gson().toJson(envelope.ride))
        // The previous player is released first, so a second request does not leave two ringtones
        // looping.
        player?.release()
        // MediaPlayer.create returns null when the ringtone can't be prepared; the safe calls then
        // skip the alert without failing.
        player = MediaPlayer.create(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
        player?.isLooping = true
        player?.start()
    }

    fun stopRideAlert() {
        player?.stop()
    }

    /**
     * Ends the request's alert and drops the route posted for the map.
     */
    fun stopTracking() {
        stopRideAlert()
        // Removes the sticky route so a map screen that registers later does not draw the old
        // ride's path.
        EventBus.getDefault().removeStickyEvent(Routes::class.java)
    }

    /**
     * True once the current ride is accepted and until it ends.
     */
    fun isRideActive(): Boolean {
        return isActive(Ride.loadCurrent())
    }

    private fun isActive(ride: Ride?): Boolean {
        val status = ride?.getCurrentStatus() ?: return false
        return activeStatuses.any { it.toString().equals(status, ignoreCase = true) }
    }

    /**
     * Fetches the route from the last fix to the ride's next point (pickup, or the destination
     * once started); the reply is posted for the map.
     */
    fun resumeRideTracking() {
        val target = Ride.loadCurrent()?.getLatLng() ?: return
        val from = lastLocation ?: return
        val request = RouteRequest.create(
            RoutePoint.create(from.latitude, from.longitude),
            RoutePoint.create(target.latitude, target.longitude)
        )
        ApiController.getInstanceOrNull(this)?.dispatchRequest(null, request, 74, this)
    }

    fun addRideListener(listener: RideActionListener) {
        rideListeners.add(listener)
    }

    /**
     * Closes the current ride here (the server already knows): the map screen resets on the
     * RideFeedback posted for it, and the ride listeners complete.
     */
    fun cancelRide(reason: String? = null) {
        stopTracking()
        // The alert and the route are cleared even when there is no current ride to close.
        val ride = Ride.loadCurrent() ?: return
        EventBus.getDefault().post(
            RideFeedback.ofWithFeedback(ride.getId(), lastLocation?.let { GeoPoint.fromLocation(it) }, reason)
        )
        Ride.loadCurrent()?.clearCurrent()
        RouteTrack.loadOrCreate().clearLocations()
        for (listener in rideListeners) {
            listener.onComplete()
        }
        rideListeners.clear()
    }

    /**
     * Sends a ride action for the current ride: accept 37, arrived 38, start 39, end 40, cancel 41
     * (feedback is the reason) or free 73. The reply goes to callback, after the service has
     * stored the ride it carries and, on accept and start, fetched the route.
     */
    fun requestDriverAction(code: Int, callback: RideCallback, showProgress: Boolean, feedback: String? = null) {
        // Without a current ride nothing is sent, no progress is shown and callback is never
        // called.
        val ride = Ride.loadCurrent() ?: return
        if (showProgress) {
            ProgressUtils.show(BravoApplication.instance?.currentActivity)
        }
        val body = RideFeedback.ofWithFeedback(ride.getId(), lastLocation?.let { GeoPoint.fromLocation(it) }, feedback)
        ApiController.getInstanceOrNull(this)?.dispatchRequest(body.toJson(), ride.getId(), code, DriverAction(code, callback))
    }

    /**
     * Wraps the screen's callback so the service's own bookkeeping runs before the screen sees a
     * successful reply; errors pass straight through.
     */
    private inner class DriverAction(private val code: Int, private val callback: RideCallback) : RideCallback {
        override fun onRideEvent(errorResponse: ErrorResponse) {
            callback.onRideEvent(errorResponse)
        }

        override fun onDriverUpdate(successResponse: SuccessResponse) {
            // Accept, cancel and free end the request's alert and drop the posted route; on
            // accept, a fresh route follows below.
            if (code == 37 || code == 41 || code == 73) {
                stopTracking()
            }
            val reply: RideEnvelope? = CommonUtils.deserialize(successResponse.body as ApiResponse<*>, RideEnvelope::class.java)
            // Synced only when the reply carries a ride with an id, so an empty reply leaves the
            // stored ride as it was.
            if (reply?.ride?.getId() != null) {
                reply.ride.syncRide()
            }
            if (code == 37 || code == 39) {
                // After accept and start the next point changes, from pickup to destination, so
                // the route is fetched again from the ride just synced.
                resumeRideTracking()
            }
            callback.onDriverUpdate(successResponse)
        }
    }

    override fun onRideEvent(errorResponse: ErrorResponse) {
        // Errors from the service's own posts (20, 21, 22, 74) are only logged, and nothing is
        // retried.
        Log.e(TAG, errorResponse.code.toString() + ": " + errorResponse.message)
    }

    override fun onDriverUpdate(successResponse: SuccessResponse) {
        if (successResponse.code == 74) {
            // Posted sticky so the ride panel gets the latest route even if it registers later; a
            // newer route replaces the old sticky one.
            EventBus.getDefault().postSticky(successResponse.body)
        }
    }

    private fun buildNotification(): android.app.Notification {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, "Location", NotificationManager.IMPORTANCE_LOW)
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(R.string.app_name))
            .setContentText("Sharing your location")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setOngoing(true)
            .build()
    }

    companion object {
        private const val TAG = "LocationService"
        private const val CHANNEL_ID = "LOCATION"
        private const val NOTIFICATION_ID = 112

        /**
         * isActive compares the stored status with these names, ignoring case.
         */
        private val activeStatuses = listOf(
            RideEvent.Accept, RideEvent.Arriving, RideEvent.Arrived,
            RideEvent.Waiting, RideEvent.Start, RideEvent.Traveling
        )
    }
}
