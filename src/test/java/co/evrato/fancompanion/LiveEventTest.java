/*
 * Drives the live-event bar through its states. Setting event 1 to ACTIVE before start shows the
 * bar with its title, and tapping the bar opens a LiveFragment WebView on the stream URL in the
 * latest fragment's overlay container. Back removes the overlay but keeps the bar, and a poll
 * after setting FINISHED hides the bar.
 */
package co.evrato.fancompanion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import co.evrato.fancompanion.ui.navigation.live.LiveFragment;

import org.junit.Test;

/** The live event's bar, its live screen, and FINISHED hiding the bar. */
public class LiveEventTest extends AppTestBase {

    private Fragment overlay() {
        // Returns null when nothing occupies the overlay container, which is how the test tells
        // that back closed the live screen.
        return latest().getChildFragmentManager().findFragmentById(R.id.ssto_fragment_container);
    }

    @Test
    public void activeLiveEventBarOpensTheStreamAndFinishedHidesIt() throws Exception {
        event(1).addProperty("state", "ACTIVE");
        saveFeed();
        start();
        ViewGroup bar = activity.findViewById(R.id.we_go_live_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Live show", ((TextView) bar.getChildAt(1)).getText().toString());

        bar.performClick();
        idle(100);
        assertTrue(overlay() instanceof LiveFragment);
        assertEquals("https://example.org/live", shadowOf((WebView) overlay().getView()).getLastLoadedUrl());

        activity.onBackPressed();
        idle(100);
        assertNull(overlay());
        assertEquals(View.VISIBLE, bar.getVisibility());

        event(1).addProperty("state", "FINISHED");
        // The FINISHED state takes effect through poll, after which the bar is gone.
        poll();
        assertEquals(View.GONE, bar.getVisibility());
    }
}
