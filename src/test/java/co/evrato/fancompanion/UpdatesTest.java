/*
 * Checks that edits to a shown element reach the running grid through poll. A changed short_title
 * and an added reaction re-render the cell and the open detail's reaction bar. Removing an element
 * from event 0 takes its cell out of the grid.
 */
package co.evrato.fancompanion;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/** An updated element re-renders its cell, and its reactions reach the cell and open detail. */
public class UpdatesTest extends AppTestBase {

    /**
     * Joins each child's text followed by a semicolon, so two reactions read love 3;wow 2;.
     */
    private static String texts(View row) {
        String s = "";
        for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
            s += ((TextView) ((ViewGroup) row).getChildAt(i)).getText() + ";";
        }
        return s;
    }

    @Test
    public void changedFieldsAndReactionsReachTheCellAndTheOpenDetail() throws Exception {
        start();
        // Opening element 1 first means the update also has to reach the detail's emoji bar.
        cell(1).performClick();
        idle(500);
        element(1).getAsJsonObject("custom_fields").addProperty("short_title", "Bigger news");
        element(1).getAsJsonObject("reactions").addProperty("wow", 2);
        poll();

        View cell = cell(1);
        assertEquals("Bigger news", ((TextView) cell.findViewById(R.id.title)).getText().toString());
        assertEquals("love 3;wow 2;", texts(cell.findViewById(R.id.emojies_inner_layout)));
        View bar = latest().getView().findViewById(R.id.view_emojis_phone);
        assertEquals("love 3;wow 2;", texts(bar.findViewById(R.id.emojies_inner_layout)));
    }

    @Test
    public void revokedElementLeavesTheGrid() throws Exception {
        start();
        event(0).getAsJsonArray("elements").remove(element(2));
        poll();

        assertEquals(-1, position(2));
        // One of the ten cells is gone, leaving 9.
        assertEquals(9, latest().getAdapterCells().size());
    }
}
