/*
 * Runs a foreground service that uploads VehicleDocument payloads one at a time through
 * ApiController request 71. Each START_UPLOAD intent adds a payload to a bounded queue.
 * processQueue then posts UploadRunnable to the main-thread handler unless busy shows that an
 * upload is already in flight. The queue head stays in place while its request runs; the success
 * or failure callback removes it, clears busy and calls processQueue again. That starts the next
 * item or, once the queue is empty, drops the notification and foreground state. Results go to one
 * static DocumentCallback, set by start.
 */
package com.draverel.driver.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.api2.ApiController
import com.draverel.driver.api2.RideCallback
import com.draverel.driver.callback.DocumentCallback
import com.draverel.driver.api.ErrorResponse
import com.draverel.driver.api.SuccessResponse
import com.draverel.driver.api.model.ApiResponse
import com.draverel.driver.g.vehicle.VehicleDocument
import com.draverel.driver.verification.DocumentWrapper
import com.draverel.driver.utils.CommonUtils
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.BlockingQueue

class FileUploadService : Service(), RideCallback {

    /**
     * True once startForeground has been called; showNotification uses it to choose between
     * starting foreground and updating the posted notification, and hideNotification resets it.
     */
    private var uploading = false
    private var notificationManager: NotificationManager? = null

    private var uploadTask: UploadRunnable? = null
    /**
     * Set from the moment the runnable is posted until a callback fires, so an enqueue during an
     * upload only refreshes the notification and never sends a second request.
     */
    private var busy = false
    /**
     * The queue head last sent; the callbacks hand it to the listener after the queue has already
     * moved on.
     */
    private var currentPayload: VehicleDocument? = null

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    inner class UploadRunnable : Runnable {
        override fun run() {
            // An empty queue means every queued item has been handled, so the service leaves
            // foreground and frees busy for the next enqueue.
            if (uploadQueue.isEmpty()) {
                busy = false
                Log.e(TAG, "File Upload Complete.")
                hideNotification()
                return
            }
            showNotification()
            startUpload()
        }
    }


    /**
     * Capacity 100; add throws IllegalStateException when the queue is full.
     */
    private val uploadQueue: BlockingQueue<VehicleDocument> = ArrayBlockingQueue<VehicleDocument>(100)
    private val handler = Handler(Looper.getMainLooper())


    private fun startUpload() {
        if (uploadQueue.size > 0) {
            val controller = ApiController.getInstanceOrNull(this)
            if (controller != null) {
                // first() peeks at the head without removing it; only the callbacks remove it, so
                // the queue size still counts the item being uploaded.
                currentPayload = uploadQueue.first()
                controller.dispatchRequest(null, currentPayload, 71, this)
                listener?.onUploadStarted(currentPayload)
            } else {
                // Without a controller the failure path runs at once, dropping this item and
                // moving on to the next.
                onRideEvent(ErrorResponse(71, "No internet connection"))
            }
        }
    }

    /**
     * Pending items are always cleared, but the runnable is removed and foreground dropped only if
     * a runnable was ever created.
     */
    private fun cancelUpload() {
        uploadQueue.clear()
        uploadTask?.let {
            handler.removeCallbacks(it)
            busy = false
            uploadTask = null
            hideNotification()
        }
    }

    private fun createChannel(channelId: String, channelName: String): String {
        val chan = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
        chan.lightColor = getColor(R.color.black)
        chan.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        // The manager is created lazily on first channel creation; the update branch in
        // showNotification needs it to be non-null.
        if (notificationManager == null) {
            initNotificationManager()
        }
        notificationManager?.createNotificationChannel(chan)
        return channelId
    }

    private fun hideNotification() {
        val notificationManager = NotificationManagerCompat.from(this)
        notificationManager.cancel(111)
        stopForeground(true)
        uploading = false
    }

    private fun showNotification() {
        var message = ""
        // Example: with three queued items, counting the one uploading, the text reads "3 is
        // remaining."
        if (uploadQueue.size > 0) {
            message = "\n" + uploadQueue.size + " is remaining."
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            createChannel("FILE_UPLOAD", "FILE_UPLOAD_SERVICE")
        val notificationBuilder = NotificationCompat.Builder(this, "FILE_UPLOAD")
        notificationBuilder.setContentTitle("File Upload")
        notificationBuilder.setContentText(message)
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
        notificationBuilder.setOngoing(true)
        // The first call promotes the service to foreground under id 111; later calls repost under
        // the same id to refresh the count.
        if (!uploading) {
            startForeground(111, notificationBuilder.build())
            uploading = true
        } else {
            if (notificationManager != null) notificationManager!!.notify(111, notificationBuilder.build())
        }
    }

    private fun enqueue(payload: VehicleDocument) {
        uploadQueue.add(payload)
        processQueue()
    }

    private fun processQueue() {
        // One runnable is reused for every item, so cancelUpload can remove it from the handler.
        if (uploadTask == null) {
            uploadTask = UploadRunnable()
        }
        if (!busy) {
            busy = true
            uploadTask?.let { handler.post(it) }
        } else {
            showNotification()
        }
    }

    /**
     * Failure path: drops the head, frees busy and continues with the next item before telling the
     * listener; exceptions are only printed.
     */
    override fun onRideEvent(error: ErrorResponse) {
        try {
            if (uploadQueue.size > 0) {
                uploadQueue.remove(uploadQueue.first())
            }
            busy = false
            processQueue()
            if (currentPayload != null && listener != null) {
                listener?.onUploadFailed(currentPayload!!, error.message)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun initNotificationManager() {
        val mContext: Context = BravoApplication.getContext() ?: this
        notificationManager = mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            val action = intent.action
            if (!TextUtils.isEmpty(action)) {
                when (action) {
                    "START_UPLOAD" -> {
                        // The cast throws if the extra is missing or of another type.
                        val payload = intent.getSerializableExtra("FILE_LIST") as VehicleDocument
                        enqueue(payload)
                    }
                    "CANCEL_UPLOAD" -> cancelUpload()
                }
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    companion object {
        private val TAG = FileUploadService::class.java.simpleName

        /**
         * Static, so each start call replaces the callback for every queued item, including items
         * enqueued earlier.
         */
        private var listener: DocumentCallback? = null

        /**
         * The listener is set before startService, so it is already in place when the intent
         * reaches onStartCommand.
         */
        fun start(context: Context, payload: VehicleDocument?, callback: DocumentCallback?) {
            val startIntent = Intent(context, FileUploadService::class.java)
            startIntent.action = "START_UPLOAD"
            startIntent.putExtra("FILE_LIST", payload)
            listener = callback
            context.startService(startIntent)
        }
    }

    /**
     * Success path: the body is mapped to DocumentWrapper before the head is removed; a body that
     * can't be mapped takes the failure path, so the queue still moves on.
     */
    override fun onDriverUpdate(response: SuccessResponse) {
        try {
            val webResponse = response.body as ApiResponse<*>
            val result = CommonUtils.deserialize(webResponse, DocumentWrapper::class.java)
            if (uploadQueue.size > 0) {
                uploadQueue.remove(uploadQueue.first())
            }
            busy = false
            processQueue()
            if (currentPayload != null && listener != null) {
                listener?.onUploaded(currentPayload!!, result)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            onRideEvent(ErrorResponse(71, getString(R.string.something_went_wrong)))
        }
    }
}
