/*
 * Runs under a tablet configuration at least 600dp wide and checks the layout differences. The
 * grid has a detail pane beside it that opens on element 1 rather than on what leads the grid. The
 * xplore tab lays its items out in two columns, and the vote tab's root is horizontal.
 */
package co.evrato.fancompanion;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.evrato.fancompanion.react.ui.BaseReactFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The tablet layout. */
@Config(qualifiers = "sw600dp-w1024dp-h768dp")
public class TabletTest extends AppTestBase {

    /**
     * Opens the named tab and returns the view of the fragment found under that same name as its
     * tag.
     */
    private View tab(String name) {
        activity.openTab(name);
        idle(200);
        return activity.getSupportFragmentManager().findFragmentByTag(name).getView();
    }

    @Test
    public void detailPaneOpensFirstElementXploreHasTwoColumnsVoteIsWide() throws Exception {
        // a video and an ad lead the grid; the pane skips them
        makeNewest(3);
        makeNewest(18);
        saveFeed();
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.detail_container).getVisibility());
        Fragment detail = latest().getChildFragmentManager().findFragmentById(R.id.detail_container);
        assertEquals(1, ((BaseReactFragment) detail).getElement().getId());

        ViewGroup columns = (ViewGroup) tab("xplore").findViewById(R.id.items);
        assertEquals(2, columns.getChildCount());
        // Three items are split two and one, with the first column taking the extra item.
        assertEquals(2, ((ViewGroup) columns.getChildAt(0)).getChildCount());
        assertEquals(1, ((ViewGroup) columns.getChildAt(1)).getChildCount());

        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) tab("vote")).getOrientation());
    }
}
