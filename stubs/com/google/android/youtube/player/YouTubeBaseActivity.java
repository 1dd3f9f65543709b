// Stand-in for YouTube Android Player API: com.google.android.youtube.player.YouTubeBaseActivity
// (the activity that hosts YouTubePlayerView; a plain Activity here).
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
