/*
 * These Robolectric tests drive the app on the feed from AppTestBase and edit that feed before
 * start. The first test makes elements 16 to 20 newest and adds element 23, a copy of 18 whose
 * mpu_click_target is "external". It then clicks each cell and checks where it leads: an
 * ACTION_VIEW intent with or without a custom-tabs session, a web page over the grid that back or
 * close dismisses, or a page loaded inside the cell. The second test adds a promo setting and
 * checks that it comes first and opens its tab.
 */
package co.evrato.fancompanion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;

import co.evrato.fancompanion.ui.misc.GridWebviewFragment;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** Ad cells open their pages, promos open their tabs. */
public class AdsTest extends AppTestBase {

    @Test
    public void adCellsOpenTheirPages() throws Exception {
        // published_at becomes 1900000000016 to 1900000000020, so element 20 is the newest.
        for (long id = 16; id <= 20; id++) {
            makeNewest(id);
        }
        // A deep copy, so setting custom_fields on it leaves element 18 unchanged.
        JsonObject outside = element(18).deepCopy();
        outside.addProperty("id", 23);
        outside.getAsJsonObject("custom_fields").addProperty("mpu_click_target", "external");
        event(0).getAsJsonArray("elements").add(outside);
        makeNewest(23);
        // Saved before start, so the app reads the edited feed, including element 23.
        saveFeed();
        start();

        cell(18).performClick();
        // getNextStartedActivity also removes the intent from the queue, so the next read sees
        // only the following click.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/mpu", intent.getDataString());
        assertTrue(intent.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        cell(23).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.org/mpu", intent.getDataString());
        // The same page, but without a session extra, unlike element 18.
        assertFalse(intent.hasExtra(CustomTabsIntent.EXTRA_SESSION));

        cell(16).performClick();
        // Lets the fragment transaction run before the page is looked up.
        idle(300);
        Fragment gtl = page();
        assertTrue(gtl instanceof GridWebviewFragment);
        // Child 0 of the page's root is its WebView, and child 1 is its close button.
        ShadowWebView web = shadowOf((WebView) ((ViewGroup) gtl.getView()).getChildAt(0));
        assertEquals("https://example.org/gtl", web.getLastLoadedUrl());
        // While the page can go back, a back press steps its history once and the same page stays
        // open.
        web.setCanGoBack(true);
        activity.onBackPressed();
        idle(300);
        assertEquals(1, web.getGoBackInvocations());
        assertSame(gtl, page());
        web.setCanGoBack(false);
        // Once the history is empty, a back press removes the page.
        activity.onBackPressed();
        idle(300);
        assertNull(page());

        cell(19).performClick();
        idle(300);
        ViewGroup ssto = (ViewGroup) page().getView();
        assertEquals("https://example.org/ssto", shadowOf((WebView) ssto.getChildAt(0)).getLastLoadedUrl());
        // Clicking the close button removes the page, so its close observer must have been set.
        ssto.getChildAt(1).performClick();
        idle(300);
        assertNull(page());

        // Element 20 loads its page in a web view inside the cell itself, with nothing opened over
        // the grid.
        WebView scroller = (WebView) cell(20).findViewById(R.id.web_view);
        assertEquals("https://example.org/scroller", shadowOf(scroller).getLastLoadedUrl());
    }

    @Test
    public void appPromoIsTheFirstCellAndPromosOpenTheirTabs() throws Exception {
        JsonObject promo = new JsonObject();
        promo.addProperty("hero", false);
        promo.addProperty("image", "");
        promo.addProperty("uri", "xplore");
        // The promo has no hero image and the uri "xplore", which names the tab it opens.
        settings().add("promo", promo);
        makeNewest(17);
        saveFeed();
        start();

        // The promo cell's element has id -1, and it sits at adapter position 0.
        assertEquals(0, position(-1));
        cell(-1).performClick();
        assertTrue(activity.isCurrentTab("xplore"));
        // Goes back to the Latest tab before clicking element 17, whose cell opens the vote tab.
        activity.openTab("latest");
        cell(17).performClick();
        assertTrue(activity.isCurrentTab("vote"));
    }

    private Fragment page() {
        // The page is found by tag in LatestFragment's child fragment manager and is null once
        // closed.
        return latest().getChildFragmentManager().findFragmentByTag("AdvancedWebviewFragment");
    }
}
