/*
 * Checks the vote tab's holding page. It must show the expected title and info texts, and a tap on
 * its banner must start a view intent for the click address that carries a Custom Tabs session
 * extra. An empty click address must start nothing.
 */
package co.evrato.fancompanion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.customtabs.CustomTabsIntent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

/** The vote tab's holding page. */
public class VoteTest extends AppTestBase {

    /**
     * Returns the root view of the fragment tagged vote, after idling long enough for the tab
     * switch to finish.
     */
    private View openVote() {
        start();
        activity.openTab("vote");
        idle(200);
        return activity.getSupportFragmentManager().findFragmentByTag("vote").getView();
    }

    @Test
    public void holdingPageShowsSettingsAndBannerOpensItsUrlInTheApp() {
        View page = openVote();
        assertEquals("Voting is closed", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("Back soon", ((TextView) page.findViewById(R.id.info)).getText().toString());

        page.findViewById(R.id.medium_banner).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/vote", intent.getDataString());
        // The session extra is what separates a Custom Tabs launch from a plain external view
        // intent.
        assertTrue(intent.hasExtra(CustomTabsIntent.EXTRA_SESSION));
    }

    @Test
    public void bannerWithoutClickUrlStartsNothing() throws Exception {
        // Set before saveFeed and start, so the app reads the empty click address.
        settings().addProperty("ad_voting_closed_medium_click", "");
        saveFeed();
        openVote().findViewById(R.id.medium_banner).performClick();
        // Null here means no activity was started at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
