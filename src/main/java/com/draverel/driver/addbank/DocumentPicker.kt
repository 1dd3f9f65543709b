/*
 * Runs one image pick at a time. The builder calls set the callback and the request code. start
 * prepares a cache file and a chooser that offers the gallery, with the camera as an extra choice.
 * The holder forwards activity and permission results back here. A result counts only if its code
 * matches, a pick is pending and it yields a non-empty file.
 */
package com.draverel.driver.addbank

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.draverel.driver.callback.ImageCallback
import java.io.File

/**
 * Lets the driver take a photo or pick an image. The holder launches the chooser through
 * ImageCallback.startForResult and hands the activity result back; the image is then saved in the
 * app's cache (shared through the "<package>.provider" FileProvider) and reported by onFileReady.
 */
class DocumentPicker private constructor(private val activity: Activity?) {

    private var callback: ImageCallback? = null
    /**
     * Results and permission grants under any other code are ignored, so an activity running
     * several pickers must give each one its own code.
     */
    private var requestCode = 100010
    private var cameraFile: File? = null
    // Results can reach the picker twice (onActivityResult and the bus copy); only the first counts.
    private var pending = false

    companion object {
        fun create(activity: Activity?): DocumentPicker = DocumentPicker(activity)
    }

    fun setCallback(callback: ImageCallback): DocumentPicker {
        this.callback = callback
        return this
    }

    fun setRequestCode(requestCode: Int): DocumentPicker {
        this.requestCode = requestCode
        return this
    }

    fun start() {
        val act = activity
        if (act == null) {
            callback?.onError("No activity to pick the image")
            return
        }
        val file = File(act.cacheDir, "document_" + System.currentTimeMillis() + ".jpg")
        cameraFile = file
        val camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        camera.putExtra(
            MediaStore.EXTRA_OUTPUT,
            FileProvider.getUriForFile(act, act.packageName + ".provider", file)
        )
        camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        val gallery = Intent(Intent.ACTION_GET_CONTENT)
        gallery.type = "image/*"
        val chooser = Intent.createChooser(gallery, "Select Image")
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(camera))
        pending = true
        callback?.startForResult(chooser, requestCode)
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != this.requestCode || !pending) return
        // Cleared before the result code is checked, so a cancelled chooser also ends the pick.
        pending = false
        if (resultCode != Activity.RESULT_OK) return
        val uri = data?.data
        // A gallery pick returns a content URI in data; a camera capture returns none and has
        // written into cameraFile instead.
        val file = if (uri != null) copyToCache(uri) else cameraFile
        if (file != null && file.length() > 0) {
            callback?.onFileReady(file)
        } else {
            callback?.onError("No image selected")
        }
    }

    /**
     * Starts the pick again once the permissions asked under this picker's request code are granted.
     */
    fun handlePermissionResult(requestCode: Int, permissions: Array<out String?>?, grantResults: IntArray?) {
        if (requestCode == this.requestCode && grantResults != null && grantResults.isNotEmpty()
            && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        ) {
            start()
        }
    }

    private fun copyToCache(uri: Uri): File? {
        val act = activity ?: return null
        // Reuses the file that start created, so the picked image overwrites it; a new timestamped
        // file is made only if start never ran.
        val file = cameraFile ?: File(act.cacheDir, "document_" + System.currentTimeMillis() + ".jpg")
        val input = act.contentResolver.openInputStream(uri) ?: return null
        // use closes both streams even if the copy throws; the exception still reaches the caller
        // of handleActivityResult.
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file
    }
}
