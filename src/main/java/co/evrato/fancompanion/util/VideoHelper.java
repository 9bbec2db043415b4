package co.evrato.fancompanion.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import co.evrato.mercury.videoplayer.grid.GridVideoPlayer;

/**
 * Video helpers: the one grid player shared by the app, and the hand-off of a video to a player
 * outside the grid.
 */
public class VideoHelper {

    private static GridVideoPlayer gridVideoPlayer;

    private VideoHelper() {
    }

    public static GridVideoPlayer getGridVideoPlayer() {
        if (gridVideoPlayer == null) {
            gridVideoPlayer = new GridVideoPlayer();
        }
        return gridVideoPlayer;
    }

    /**
     * Opens the video URL with ACTION_VIEW as "video/*", passing the "ads" and "is360" flags.
     */
    public static void openExternalVideoPlayer(Activity activity, String url, boolean ads, boolean is360) {
        if (activity == null || url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        intent.putExtra("ads", ads);
        intent.putExtra("is360", is360);
        activity.startActivity(intent);
    }
}
