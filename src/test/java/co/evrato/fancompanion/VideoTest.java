/*
 * Drives the app under Robolectric to check the grid's video cells. The first test registers media
 * info for one address and captures the shadow of each MediaPlayer the app creates. It then checks
 * that the video plays at zero volume over a hidden image, pauses while a menu item or the xplore
 * tab covers the grid, and resumes only on return to the latest tab. It also checks that a tap
 * starts an ACTION_VIEW intent with false ads and is360 extras. The second test adds three copies
 * of a video element, each with one flag changed, and checks that none shows its player and that
 * each tap passes its own flags.
 */
package co.evrato.fancompanion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PAUSED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import co.evrato.fancompanion.lvis.AppSettings;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The eligible video plays muted in the grid; a tap opens the video player with its flags. */
public class VideoTest extends AppTestBase {
    /**
     * The tapped cell's intent data is asserted equal to this, so it has to be the address the
     * saved feed gives the video.
     */
    private static final String URL = "https://example.org/v.mp4";
    /**
     * Set by the create listener, so it holds the shadow of the most recently created player; the
     * state and volume assertions read it.
     */
    private ShadowMediaPlayer player;

    @Test
    public void eligibleVideoPlaysMutedInTheGridAndATapOpensThePlayer() throws Exception {
        // Gives the shadow player a duration of 10000 ms and a preparation delay of 0 for this
        // source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(10000, 0));
        // The player is created inside the app, so its shadow is only reachable through this
        // listener.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer mediaPlayer, ShadowMediaPlayer shadow) {
                player = shadow;
            }
        });
        makeNewest(3);
        saveFeed();
        start();

        View cell = cell(3);
        assertEquals(View.INVISIBLE, cell.findViewById(R.id.image).getVisibility());
        assertEquals(STARTED, player.getState());
        assertEquals(0f, player.getLeftVolume(), 0f);
        // A menu item opened over the grid must pause the video, and going back must start it
        // again.
        activity.openMenuItem(AppSettings.getXploreMenu().get(0));
        idle(100);
        assertEquals(PAUSED, player.getState());
        activity.onBackPressed();
        idle(100);
        assertEquals(STARTED, player.getState());
        // With the xplore tab shown, opening and leaving a menu item must leave the video paused;
        // only reopening the latest tab resumes it.
        activity.openTab("xplore");
        idle(100);
        assertEquals(PAUSED, player.getState());
        activity.openMenuItem(AppSettings.getXploreMenu().get(0));
        idle(100);
        activity.onBackPressed();
        idle(100);
        assertEquals(PAUSED, player.getState());
        activity.openTab("latest");
        idle(100);
        assertEquals(STARTED, player.getState());

        cell.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(URL, intent.getDataString());
        assertEquals("video/*", intent.getType());
        // The default of true means this fails when the extra is missing, so both extras must be
        // present and false.
        assertFalse(intent.getBooleanExtra("ads", true));
        assertFalse(intent.getBooleanExtra("is360", true));
    }

    @Test
    public void videosWithAdsOr360OrNoAutoplayStayStillAndPassTheirFlags() throws Exception {
        String[] fields = {"video_noads", "video_360", "video_autoplay"};
        boolean[] values = {false, true, false};
        // Copies get ids 23, 24 and 25 so each has its own cell, and deepCopy leaves element 3
        // itself unchanged.
        for (int i = 0; i < 3; i++) {
            JsonObject video = element(3).deepCopy();
            video.addProperty("id", 23 + i);
            video.getAsJsonObject("custom_fields").addProperty(fields[i], values[i]);
            event(0).getAsJsonArray("elements").add(video);
            makeNewest(23 + i);
        }
        saveFeed();
        start();

        for (int i = 0; i < 3; i++) {
            View cell = cell(23 + i);
            // Each copy changes a single flag, and in every case the player view stays hidden.
            assertEquals(View.GONE, cell.findViewById(R.id.player_view).getVisibility());
            cell.performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // With a default of false, ads is true only for the copy with video_noads false (i ==
            // 0), and is360 only for the copy with video_360 true (i == 1); the video_autoplay
            // copy passes neither.
            assertEquals(i == 0, intent.getBooleanExtra("ads", false));
            assertEquals(i == 1, intent.getBooleanExtra("is360", false));
        }
    }
}
