// Stand-in for YouTube Android Player API: com.google.android.youtube.player.YouTubePlayerView.
// An empty FrameLayout whose player shows nothing: a cued video loads at once, and playing it reports
// the video as started and then ended. Callbacks run on the main looper.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private final Player player = new Player();

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static final class Player implements YouTubePlayer {
        private PlayerStateChangeListener listener;
        private String videoId;

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void cueVideo(final String videoId) {
            this.videoId = videoId;
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLoading();
                        listener.onLoaded(videoId);
                    }
                }
            });
        }

        @Override
        public void play() {
            if (videoId == null) return;
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onVideoStarted();
                        listener.onVideoEnded();
                    }
                }
            });
        }

        /**
         * Does nothing here, unlike the library, which changes the controls shown.
         */
        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        /**
         * Ignored here; the library switches the player to fullscreen.
         */
        @Override
        public void setFullscreen(boolean fullscreen) {
        }
    }
}
