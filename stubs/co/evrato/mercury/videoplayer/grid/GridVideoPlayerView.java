/* Small replacement for the maker's utility library (outside code that can't be had),
 * written from the app's calls: the view a grid cell's video plays in. */
package co.evrato.mercury.videoplayer.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * Holds the video surface (built in code) that {@link GridVideoPlayer} plays on. Its tag is the
 * video URL. While this view plays, a tap toggles mute; otherwise the tap goes to the cell.
 */
public class GridVideoPlayerView extends FrameLayout {

    /** Reports from the player about this view's video. */
    public interface VideoListener {
        void onToggleMute(String title, boolean muted);

        /** duration in ms, progress in percent (0..100). */
        void onVideoStop(String title, long duration, float progress);
    }

    /** SurfaceView measured at height = width * ratio (when the ratio is above 0). */
    public static class VideoSurfaceView extends SurfaceView {

        private float aspectRatio;

        public VideoSurfaceView(Context context) {
            super(context);
        }

        public void setAspectRatio(float ratio) {
            if (ratio != aspectRatio) {
                aspectRatio = ratio;
                requestLayout();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (aspectRatio > 0) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                setMeasuredDimension(width, (int) (width * aspectRatio));
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    /** The player playing on this view, null when none. */
    GridVideoPlayer player;

    private VideoSurfaceView surfaceView;
    private VideoListener videoListener;
    private String videoTitle;
    private View shutterView;
    private View bottomGradientView;

    public GridVideoPlayerView(Context context) {
        super(context);
        init(context);
    }

    public GridVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GridVideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        surfaceView = new VideoSurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (player != null) {
                    player.onSurface(GridVideoPlayerView.this, holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (player != null) {
                    player.onSurface(GridVideoPlayerView.this, null);
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player == null || !player.toggleMute(GridVideoPlayerView.this)) {
                    clickCell();
                }
            }
        });
        setClickable(false);
    }

    /** Passes a tap this view doesn't use to the nearest ancestor that listens for clicks. */
    private void clickCell() {
        for (ViewParent parent = getParent(); parent instanceof View; parent = parent.getParent()) {
            if (((View) parent).hasOnClickListeners()) {
                ((View) parent).performClick();
                return;
            }
        }
    }

    public VideoSurfaceView getVideoSurfaceView() {
        return surfaceView;
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void setVideoTitle(String title) {
        videoTitle = title;
    }

    /** The cover shown while no video plays here. */
    public void setShutterView(View view) {
        shutterView = view;
    }

    /** A gradient shown while the video plays here. */
    public void setBottomGradientView(View view) {
        bottomGradientView = view;
    }

    VideoListener getVideoListener() {
        return videoListener;
    }

    String getVideoTitle() {
        return videoTitle;
    }

    /** Playing: the shutter hides (INVISIBLE, it keeps its space), the gradient shows; else back. */
    void showPlaying(boolean playing) {
        if (shutterView != null) {
            shutterView.setVisibility(playing ? View.INVISIBLE : View.VISIBLE);
        }
        if (bottomGradientView != null) {
            bottomGradientView.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }
}
