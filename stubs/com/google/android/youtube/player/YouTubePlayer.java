// Stand-in for YouTube Android Player API: com.google.android.youtube.player.YouTubePlayer.
package com.google.android.youtube.player;

public interface YouTubePlayer {
    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void cueVideo(String videoId);

    void play();

    void setPlayerStyle(PlayerStyle style);

    void setFullscreen(boolean fullscreen);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    enum PlayerStyle {
        /**
         * Only MINIMAL here; the library also has DEFAULT and CHROMELESS.
         */
        MINIMAL
    }

    enum ErrorReason {
        /**
         * Only UNKNOWN here, unlike the library's several error reasons.
         */
        UNKNOWN
    }
}
