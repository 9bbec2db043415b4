/*
 * Opens the Xplore tab and checks its menu. It checks the item captions in order, that the third
 * item expands and collapses, that the first opens a web page in the overlay which back removes,
 * and that the second switches to the vote tab. A second test turns on the hidden-elements
 * preference, which adds a fourth item, and checks the height the third item's sub items expand
 * to.
 */
package co.evrato.fancompanion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import co.evrato.mercury.fragm.SimpleWebViewFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The Xplore tab's menu. */
public class XploreTest extends AppTestBase {

    private ViewGroup openXplore() {
        start();
        activity.openTab("xplore");
        idle(200);
        return activity.findViewById(R.id.items);
    }

    /**
     * Ends each caption with a semicolon, so three items read "A;B;C;" and one assertion checks
     * both count and order.
     */
    private static String captions(ViewGroup items) {
        String s = "";
        for (int i = 0; i < items.getChildCount(); i++) {
            s += ((TextView) items.getChildAt(i).findViewById(R.id.item_text)).getText() + ";";
        }
        return s;
    }

    /** Taps item i; gives its sub items container. */
    private View tap(ViewGroup items, int i) {
        // Waits 1000 ms so the expand or collapse has finished before the container's visibility
        // or height is read.
        items.getChildAt(i).findViewById(R.id.clickable_layout).performClick();
        idle(1000);
        return items.getChildAt(i).findViewById(R.id.sub_items_container);
    }

    @Test
    public void menuExpandsAndOpensPagesAndTabs() {
        ViewGroup items = openXplore();
        assertEquals("Web page;To vote;More;", captions(items));
        assertEquals(View.VISIBLE, tap(items, 2).getVisibility());
        // A second tap on the same item collapses what the first expanded.
        assertEquals(View.GONE, tap(items, 2).getVisibility());

        tap(items, 0);
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.overlay_container);
        assertTrue(page instanceof SimpleWebViewFragment);
        // The shadow records the last URL passed to loadUrl, which shows the overlay loaded the
        // item's page.
        assertEquals("https://example.org/page", shadowOf((WebView) page.getView()).getLastLoadedUrl());
        activity.onBackPressed();
        idle(200);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.overlay_container));

        tap(items, 1);
        assertTrue(activity.isCurrentTab("vote"));
    }

    @Test
    public void secretItemNeedsThePreferenceAndExpandHeightCountsDividers() {
        // Written before start so the menu is built with hidden elements; commit writes
        // synchronously, so the value is stored before the app reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("key_menu_show_hidden_elements", "true").commit();
        ViewGroup items = openXplore();
        assertEquals("Web page;To vote;More;Secret;", captions(items));
        float density = activity.getResources().getDisplayMetrics().density;
        // Two sub items of 48 dp plus a one-pixel divider each; at density 1.0 that gives 2 × (48
        // + 1) = 98 px.
        assertEquals(2 * (Math.round(48 * density) + 1), tap(items, 2).getLayoutParams().height);
    }
}
