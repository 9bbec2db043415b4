/*
 * Checks the first screen of the Latest grid against AppTestBase's sample feed. It covers the
 * newest page of 10 cells in order and how each type renders its title, type badge, reactions,
 * missing GIF image and close icon. It also covers the no-data background, which appears when the
 * feed has no elements or cannot be read.
 */
package co.evrato.fancompanion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.Test;

/** The start opens the Latest grid with the feed's cells. */
public class GridTest extends AppTestBase {

    @Test
    public void startShowsTheNewestPageOfCellsRenderedPerType() {
        start();

        assertEquals(10, latest().getAdapterCells().size());
        assertEquals(0, position(1));
        View article = cell(1);
        assertEquals("Big news", ((TextView) article.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, article.findViewById(R.id.type).getVisibility());
        ViewGroup reactions = article.findViewById(R.id.emojies_inner_layout);
        assertEquals("love 3", ((TextView) reactions.getChildAt(0)).getText().toString());
        // The GIF cell falls back to the cell_no_image drawable; shadowOf reports which resource
        // the drawable was created from.
        ImageView gif = (ImageView) cell(2).findViewById(R.id.image);
        assertEquals(R.drawable.cell_no_image, shadowOf(gif.getDrawable()).getCreatedFromResId());
        // Cell 6 shows its close icon, while cell 7 hides it with INVISIBLE so the icon keeps its
        // space.
        assertEquals(View.VISIBLE, cell(6).findViewById(R.id.closeIconImageView).getVisibility());
        assertEquals(View.INVISIBLE, cell(7).findViewById(R.id.closeIconImageView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.no_data_background).getVisibility());
    }

    @Test
    public void emptyFeedShowsTheNoDataBackground() throws Exception {
        event(0).add("elements", new JsonArray());
        saveFeed();
        start();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data_background).getVisibility());
    }

    @Test
    public void unreadableFeedShowsTheNoDataBackground() {
        // Pointing lvis.url at a path that does not exist leaves the app with no readable feed at
        // start.
        System.setProperty("lvis.url", feedFile.getPath() + ".missing");
        start();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data_background).getVisibility());
    }
}
