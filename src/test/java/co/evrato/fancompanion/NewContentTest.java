/*
 * Checks how elements added to the feed while the grid is showing are merged in. When the user has
 * scrolled away from the top, new elements wait behind a popup that counts them. Tapping the popup
 * splices them in at position 0 and scrolls to the top, and a scroll that reaches the top applies
 * them too. When the top is in view they are applied at once. Each publish call edits event 0 and
 * then polls, so it is one feed update.
 */
package co.evrato.fancompanion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.LinearLayoutManager;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

/** Elements published while the app runs reach the grid. */
public class NewContentTest extends AppTestBase {

    /**
     * The published_at time used by the next publish call. The assertions that published elements
     * land at position 0 rest on these times sorting ahead of the sample feed's.
     */
    private long newest = 1900000000000L;

    /** Adds the elements in one feed edit, each call's newer than the last, the first listed newest. */
    private void publish(long... ids) throws Exception {
        // Each call advances the time by 100, so its batch is newer than every earlier batch.
        // Within a batch, subtracting i makes ids[0] the newest: publish(96, 95) gives 96 the time
        // newest and 95 the time newest - 1.
        newest += 100;
        for (int i = 0; i < ids.length; i++) {
            // Copies element 1 so each new element has a complete shape and differs only in id and
            // time.
            JsonObject e = element(1).deepCopy();
            e.addProperty("id", ids[i]);
            e.addProperty("published_at", newest - i);
            event(0).getAsJsonArray("elements").add(e);
        }
        poll();
    }

    private TextView popup() {
        return activity.findViewById(R.id.popup_new_items);
    }

    @Test
    public void newElementsShowThePopupAreSplicedAtTheTopAndAutoApplied() throws Exception {
        start();
        grid().scrollToPosition(8);
        idle(100);
        publish(99);
        // Scrolled to position 8, the grid holds the new element back (-1) and the popup slides
        // into view at translation 0.
        assertEquals(-1, position(99));
        assertEquals(0, popup().getTranslationY(), 0);
        assertEquals("1 new item", popup().getText().toString());

        popup().performClick();
        idle(1000);
        assertEquals(0, position(99));
        assertEquals(0, ((LinearLayoutManager) grid().getLayoutManager()).findFirstVisibleItemPosition());
        // Once the element is applied, the popup slides up out of view.
        assertTrue(popup().getTranslationY() < 0);

        publish(98);
        // At the top, a single new element is applied straight away.
        assertEquals(0, position(98));

        publish(97);
        // Element 97 is held back until the smooth scroll to position 0 has finished.
        assertEquals(-1, position(97));
        grid().smoothScrollToPosition(0);
        idle(1000);
        assertEquals(0, position(97));

        grid().scrollToPosition(0);
        idle(100);
        publish(96, 95);
        assertEquals(0, position(96));
        assertEquals(1, position(95));
        // Two elements make the popup read New items instead of a count.
        assertEquals("New items", popup().getText().toString());
    }

    @Test
    public void autoUpdateKeepsTheFirstShownCellWhenTheGridMovedOnBeforeItRan() throws Exception {
        start();
        grid().scrollToPosition(8);
        idle(100);
        publish(99);
        LinearLayoutManager layout = (LinearLayoutManager) grid().getLayoutManager();
        // An offset of -50 leaves the top cell partly scrolled off. The two scrollBy calls then
        // move the grid on before the pending update runs, and shown records which element leads
        // at that moment.
        layout.scrollToPositionWithOffset(0, -50);
        idle(100);
        grid().scrollBy(0, -10);
        grid().scrollBy(0, 3000);
        long shown = latest().getAdapterCells().get(layout.findFirstVisibleItemPosition()).getElement().getId();
        idle(100);
        assertEquals(0, position(99));
        // The update lands at position 0, yet the same element stays first visible.
        assertEquals(position(shown), layout.findFirstVisibleItemPosition());
    }

    @Test
    public void popupSaysNewItemsForTwoAndForOneWhenTheSecondCellLeads() throws Exception {
        start();
        ((LinearLayoutManager) grid().getLayoutManager()).scrollToPositionWithOffset(1, 0);
        idle(100);
        // With the second cell leading the grid, even one new element makes the popup read New
        // items.
        publish(99);
        assertEquals("New items", popup().getText().toString());

        popup().performClick();
        idle(1000);
        grid().scrollToPosition(8);
        idle(100);
        publish(98, 97);
        assertEquals("New items", popup().getText().toString());
        popup().performClick();
        idle(1000);
        assertEquals(0, position(98));
        assertEquals(1, position(97));
    }
}
