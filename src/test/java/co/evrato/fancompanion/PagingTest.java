/*
 * Checks that the grid loads its next page of 10 cells only when scrolling nears the end, and
 * shows a progress cell at position 10 while that page loads. It also checks that GridAdapter
 * keeps a lone progress cell when asked to remove it from an otherwise empty list.
 */
package co.evrato.fancompanion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.LinearLayoutManager;

import co.evrato.fancompanion.model.GridCell;
import co.evrato.fancompanion.ui.navigation.latest.GridAdapter;

import java.util.ArrayList;

import org.junit.Test;

/** Paging of the grid, and the GridAdapter rules it rests on. */
public class PagingTest extends AppTestBase {

    @Test
    public void scrollingNearTheEndShowsTheProgressCellThenTheNextPage() {
        start();
        // Scrolling to 9 and then to 10 reaches the progress cell that follows the 10 loaded
        // cells.
        grid().scrollToPosition(9);
        idle(100);
        grid().scrollToPosition(10);
        idle(50);
        assertNotNull(grid().findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.bottom_progress));

        // After the load the adapter holds 20 cells, with element 20 at index 19.
        idle(300);
        assertEquals(20, latest().getAdapterCells().size());
        assertEquals(19, position(20));
    }

    @Test
    public void noLoadFarFromTheEndAndALoneProgressCellStays() {
        start();
        grid().scrollToPosition(3);
        idle(400);
        // The last visible position plus 5 stays below 10, so the grid is more than 5 cells from
        // the end and no load runs.
        assertTrue(((LinearLayoutManager) grid().getLayoutManager()).findLastVisibleItemPosition() + 5 < 10);
        assertEquals(10, latest().getAdapterCells().size());

        GridAdapter adapter = (GridAdapter) grid().getAdapter();
        adapter.setGridCells(new ArrayList<GridCell>());
        adapter.addProgressCell();
        adapter.removeProgressCell();
        // removeProgressCell leaves the progress cell in place when it is the only item.
        assertEquals(1, adapter.getItemCount());
    }
}
