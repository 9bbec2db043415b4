/*
 * Exercises the ways the Latest grid can be narrowed to one contestant: the header's contestant
 * panel, the filter fragment behind the filter button, the Discover tab when settings enable it,
 * and a tag set directly on the latest fragment. Each path ends with assertOnly, which checks that
 * the adapter holds just the expected element at position 0. In the sample feed, picking Amy keeps
 * element 1 and picking Ben keeps element 2.
 */
package co.evrato.fancompanion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.evrato.fancompanion.ui.navigation.discover.DiscoverFragment;

import com.google.gson.JsonParser;

import org.junit.Test;

/** The contestant filter panel, the filter fragment, the discover tab, and the grid's tag filter. */
public class FilterTest extends AppTestBase {

    /**
     * Passes only when the adapter holds exactly one cell and that cell is the element with the
     * given id.
     */
    private void assertOnly(long id) {
        assertEquals(1, latest().getAdapterCells().size());
        assertEquals(0, position(id));
    }

    /** The panel's contestant item in that row and column. */
    private View item(int row, int col) {
        ViewGroup rows = activity.findViewById(R.id.contestant_filter_container);
        return ((ViewGroup) rows.getChildAt(row)).getChildAt(col);
    }

    /** Taps the header, then (when col >= 0) the panel's item in row 0 and that column. */
    private void tapPanel(int col) {
        activity.findViewById(R.id.contestant_filter_name_layout).performClick();
        idle(1000);
        // A negative column only toggles the panel, so calling tapPanel(-1) twice opens it and
        // then closes it.
        if (col >= 0) {
            item(0, col).findViewById(R.id.clickable_layout).performClick();
            idle(1000);
        }
    }

    @Test
    public void contestantPanelOpensClosesAndFiltersTheGrid() {
        start();
        View panel = activity.findViewById(R.id.contestants_scroll);
        TextView name = activity.findViewById(R.id.contestant_filter_name);
        tapPanel(-1);
        assertEquals(View.VISIBLE, panel.getVisibility());
        tapPanel(-1);
        assertEquals(View.GONE, panel.getVisibility());

        // Column 1 of row 0 is Amy. Picking her filters the grid to element 1, renames the header
        // and closes the panel.
        tapPanel(1);
        assertOnly(1);
        assertEquals("Amy", name.getText().toString());
        assertEquals(View.GONE, panel.getVisibility());
        // Column 0 of row 0 clears the filter, which the header shows as Everyone.
        tapPanel(0);
        assertEquals("Everyone", name.getText().toString());
        // the short filtered grid has loaded the further pages meanwhile
        assertEquals(activity.getGridCells().size(), latest().getAdapterCells().size());

        // The panel greys some items with a grey SRC_ATOP colour filter and leaves others plain;
        // these two items pin one of each.
        assertEquals(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP),
                item(1, 1).getBackground().getColorFilter());
        assertNull(item(0, 1).getBackground().getColorFilter());
    }

    private Fragment openFilter() {
        activity.findViewById(R.id.filter_button).performClick();
        idle(500);
        // The filter fragment is a child of the latest fragment and is found by its tag, so null
        // means it is not showing.
        return latest().getChildFragmentManager().findFragmentByTag("FilterFragment");
    }

    @Test
    public void filterButtonOpensTheFilterWhichFiltersAndCloses() {
        start();
        // Tapping the view tagged ben filters the grid to element 2 and closes the fragment.
        openFilter().getView().findViewWithTag("ben").performClick();
        idle(500);
        assertOnly(2);
        assertNull(latest().getChildFragmentManager().findFragmentByTag("FilterFragment"));

        assertNotNull(openFilter());
        // Back closes the filter fragment rather than finishing the activity.
        activity.onBackPressed();
        idle(500);
        assertNull(latest().getChildFragmentManager().findFragmentByTag("FilterFragment"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void discoverTabPicksAContestantAndGoesBackToLatest() throws Exception {
        settings().addProperty("discover_tab_enabled", true);
        saveFeed();
        start();
        TabLayout tabs = activity.findViewById(R.id.discover_tabs);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(2, tabs.getTabCount());
        assertEquals("Latest", tabs.getTabAt(0).getText().toString());
        // Next, the Discover tab is tapped through its view, which is the second child of the
        // TabLayout's first child.
        assertEquals("Discover", tabs.getTabAt(1).getText().toString());
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        idle(500);
        Fragment discover = latest().getChildFragmentManager().findFragmentById(R.id.grid_container);
        assertTrue(discover instanceof DiscoverFragment && discover.isVisible());

        discover.getView().findViewWithTag("amy").performClick();
        idle(500);
        assertEquals(0, tabs.getSelectedTabPosition());
        assertTrue(discover.isHidden());
        assertOnly(1);
    }

    @Test
    public void tagWithoutLoadedCellsShowsAllAndLoadsTheNextPage() throws Exception {
        // Gives element 15 a dan tag; element 15 lies beyond the first loaded page of 10 cells.
        element(15).getAsJsonObject("custom_fields").add("tags", JsonParser.parseString("[\"dan\"]"));
        saveFeed();
        start();
        latest().setTag("dan");
        // With no loaded cell matching the tag, the grid keeps all 10 first-page cells right after
        // setTag.
        assertEquals(10, latest().getAdapterCells().size());
        // Idling lets the next page load, after which only element 15 remains.
        idle(500);
        assertOnly(15);
    }
}
