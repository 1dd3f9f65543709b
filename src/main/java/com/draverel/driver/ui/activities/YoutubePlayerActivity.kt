/*
 * Hosts a YouTubePlayerView that is initialized in onCreate, and again in onResume while no player
 * has been delivered. On success, the player is stored and a state listener is attached. A fixed
 * video is then cued in minimal fullscreen style, and playback starts once that video reports it
 * is loaded. Initialization errors the user can recover from show the library's error dialog, and
 * all others show a snackbar.
 */
package com.draverel.driver.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.utils.MessageHelper
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView

/**
 * Plays a YouTube video and returns the "ended" extra to the caller: 1 with RESULT_OK when
 * the video ends, 0 with RESULT_CANCELED on back press.
 */
class YoutubePlayerActivity: YouTubeBaseActivity(), YouTubePlayer.OnInitializedListener {
    private var playerView: YouTubePlayerView? = null
    private var player: YouTubePlayer? = null

    override fun onInitializationFailure(provider: YouTubePlayer.Provider?, result: YouTubeInitializationResult?) {
        // A null result is ignored. The error dialog uses request code 1.
        if(result != null){
            if (result.isUserRecoverableError) {
                result.getErrorDialog(this, 1).show()
            } else {
                // Fills the error_player format with the result's toString().
                val message = String.format(this@YoutubePlayerActivity
                    .getString(R.string.error_player), result.toString())

                MessageHelper.showSnackbar(message, this@YoutubePlayerActivity)
            }
        }
    }

    override fun onInitializationSuccess(
        provider: YouTubePlayer.Provider?, player: YouTubePlayer?,
        wasRestored: Boolean
    ) {
        // Stored before the null check, so onResume sees a delivered player and calls play() on it
        // instead of initializing the view again.
        this.player = player

        if (player != null) {
            player.setPlayerStateChangeListener(object : YouTubePlayer.PlayerStateChangeListener {
                override fun onVideoEnded() {
                    val returnIntent = Intent()
                    returnIntent.putExtra("ended", 1)
                    setResult(Activity.RESULT_OK, returnIntent)
                    finish()
                }

                override fun onLoading() {
                }

                override fun onAdStarted() {}
                // Playback errors are not reported, and no result is set for them.
                override fun onError(reason: YouTubePlayer.ErrorReason) {
                }

                override fun onLoaded(videoId: String) {
                    // Fires after cueVideo, which only loads the video, so this call is what
                    // starts playback.
                    this@YoutubePlayerActivity.player?.play()
                }

                override fun onVideoStarted() {}
            })
        }

        // If these calls throw IllegalStateException, the view is initialized again. That calls
        // back into this method with a fresh player.
        try {
            this.player?.cueVideo("jRPFz7_xnvM")
            this.player?.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL)
            this.player?.setFullscreen(true)
        } catch (ise: IllegalStateException) {
            playerView?.initialize(getString(R.string.google_maps_api_key), this)
        }
    }

    override fun onBackPressed() {
        val returnIntent = Intent()
        returnIntent.putExtra("ended", 0)
        setResult(Activity.RESULT_CANCELED, returnIntent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_youtube_player)
        playerView = findViewById(R.id.youtube_view)
        playerView?.initialize(getString(R.string.google_maps_api_key), this)
    }

    override fun onResume() {
        super.onResume()
        // A null player means initialization has not succeeded yet, so the view is initialized
        // again. Otherwise playback resumes.
        if (player == null)
            playerView?.initialize(getString(R.string.google_maps_api_key), this)
        else
            player?.play()

        // This class extends YouTubeBaseActivity rather than BaseActivity, so it registers itself
        // as the current activity here.
        BravoApplication.getApplicationOrNull()?.currentActivity = this
    }
}
