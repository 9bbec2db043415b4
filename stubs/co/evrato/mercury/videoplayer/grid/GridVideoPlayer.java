/* Small replacement for the maker's utility library (outside code that can't be had),
 * written from the app's calls: the muted autoplay of grid videos, one
 * at a time, through android.media.MediaPlayer. */
package co.evrato.mercury.videoplayer.grid;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

/** Plays the first visible grid video muted; stops, pauses and resumes it. */
public class GridVideoPlayer {

    private static final String TAG = "GridVideoPlayer";

    private MediaPlayer mediaPlayer;
    private GridVideoPlayerView currentView;
    private String currentUrl;
    private boolean prepared;
    private boolean started;
    private boolean paused;
    private boolean muted;

    /**
     * Among the visible items of the layout manager, finds the first shown
     * {@link GridVideoPlayerView} (looked up by the given ids) whose tag is a URL and plays it,
     * stopping any other. Nothing found: stops.
     */
    public void maybePlayVideo(Context context, LinearLayoutManager layoutManager, int[] playerViewIds) {
        GridVideoPlayerView target = null;
        if (layoutManager != null && playerViewIds != null) {
            int last = layoutManager.findLastVisibleItemPosition();
            for (int position = Math.max(0, layoutManager.findFirstVisibleItemPosition());
                 position <= last && target == null; position++) {
                View item = layoutManager.findViewByPosition(position);
                for (int i = 0; item != null && i < playerViewIds.length; i++) {
                    View view = item.findViewById(playerViewIds[i]);
                    if (view instanceof GridVideoPlayerView && view.isShown()
                            && view.getTag() instanceof String && !TextUtils.isEmpty((String) view.getTag())) {
                        target = (GridVideoPlayerView) view;
                        break;
                    }
                }
            }
        }
        if (target == null) {
            stop();
            return;
        }
        String url = (String) target.getTag();
        if (target == currentView && url.equals(currentUrl)) {
            return;
        }
        stop();
        play(target, url);
    }

    /** Pauses the current video. */
    public void pause() {
        paused = true;
        if (mediaPlayer != null && prepared) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } catch (Exception e) {
                Log.e(TAG, "pause", e);
            }
        }
    }

    /** Starts the current video again. */
    public void resume() {
        paused = false;
        if (mediaPlayer != null && prepared) {
            try {
                if (!mediaPlayer.isPlaying()) {
                    startPlayback();
                }
            } catch (Exception e) {
                Log.e(TAG, "resume", e);
            }
        }
    }

    /** Stops and releases the current video, reporting it to its view's listener when it played. */
    public void stop() {
        GridVideoPlayerView view = currentView;
        MediaPlayer player = mediaPlayer;
        boolean wasStarted = started;
        currentView = null;
        currentUrl = null;
        mediaPlayer = null;
        prepared = false;
        started = false;
        paused = false;
        long duration = 0;
        float progress = 0;
        if (player != null) {
            try {
                if (wasStarted) {
                    duration = player.getDuration();
                    progress = duration > 0 ? player.getCurrentPosition() * 100f / duration : 0;
                    player.stop();
                }
            } catch (Exception e) {
                Log.e(TAG, "stop", e);
            }
            release(player);
        }
        if (view != null) {
            view.player = null;
            view.setClickable(false);
            view.showPlaying(false);
            if (wasStarted && view.getVideoListener() != null) {
                view.getVideoListener().onVideoStop(view.getVideoTitle(), duration, progress);
            }
        }
    }

    private void play(GridVideoPlayerView view, String url) {
        currentView = view;
        currentUrl = url;
        prepared = false;
        started = false;
        paused = false;
        muted = true;
        view.player = this;
        view.setClickable(true);
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        try {
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mp == mediaPlayer) {
                        prepared = true;
                        if (!paused) {
                            startPlayback();
                        }
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e(TAG, "Playback error " + what + "/" + extra + " on " + currentUrl);
                    if (mp == mediaPlayer) {
                        dropPlayer();
                    }
                    return true;
                }
            });
            player.setDataSource(url);
            player.setVolume(0f, 0f);
            SurfaceHolder holder = view.getVideoSurfaceView().getHolder();
            Surface surface = holder.getSurface();
            if (surface != null && surface.isValid()) {
                player.setDisplay(holder);
            }
            player.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "Can't play " + url, e);
            dropPlayer();
        }
    }

    /** The surface of a view came (holder) or went (null). */
    void onSurface(GridVideoPlayerView view, SurfaceHolder holder) {
        if (view == currentView && mediaPlayer != null) {
            try {
                mediaPlayer.setDisplay(holder);
            } catch (Exception e) {
                Log.e(TAG, "setDisplay", e);
            }
        }
    }

    /** Toggles mute when the view is the one playing; false when it isn't. */
    boolean toggleMute(GridVideoPlayerView view) {
        if (view != currentView || mediaPlayer == null) {
            return false;
        }
        muted = !muted;
        try {
            mediaPlayer.setVolume(muted ? 0f : 1f, muted ? 0f : 1f);
        } catch (Exception e) {
            Log.e(TAG, "setVolume", e);
        }
        if (view.getVideoListener() != null) {
            view.getVideoListener().onToggleMute(view.getVideoTitle(), muted);
        }
        return true;
    }

    private void startPlayback() {
        try {
            mediaPlayer.start();
            started = true;
            currentView.showPlaying(true);
        } catch (Exception e) {
            Log.e(TAG, "start", e);
        }
    }

    /** Releases a failed player but keeps its view as the current one, so it isn't retried at once. */
    private void dropPlayer() {
        if (mediaPlayer != null) {
            release(mediaPlayer);
            mediaPlayer = null;
        }
        prepared = false;
        started = false;
        if (currentView != null) {
            currentView.showPlaying(false);
        }
    }

    private static void release(MediaPlayer player) {
        try {
            player.release();
        } catch (Exception e) {
            Log.e(TAG, "release", e);
        }
    }
}
