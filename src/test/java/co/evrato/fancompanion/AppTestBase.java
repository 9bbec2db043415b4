package co.evrato.fancompanion;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import co.evrato.fancompanion.model.GridCell;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.navigation.latest.LatestFragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts HomeActivity on the tests' own feed (src/test/resources/feed.json, copied to a file the
 * tests edit while the app runs) and drives the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected JsonObject feed;
    protected File feedFile;
    protected ActivityController<HomeActivity> controller;
    protected HomeActivity activity;

    @Before
    public void writeFeed() throws Exception {
        feed = JsonParser.parseReader(new InputStreamReader(
                getClass().getResourceAsStream("/feed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        feedFile = File.createTempFile("feed", ".json");
        feedFile.deleteOnExit();
        saveFeed();
        System.setProperty("lvis.url", feedFile.getPath());
    }

    @After
    public void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    protected void saveFeed() throws Exception {
        Files.write(feedFile.toPath(), feed.toString().getBytes(StandardCharsets.UTF_8));
    }

    protected HomeActivity start() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        idle(500);
        return activity;
    }

    /** Runs the main looper for the given time, in frames of 50 ms. */
    protected static void idle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Saves the edited feed and lets one LViS poll pass. */
    protected void poll() throws Exception {
        saveFeed();
        idle(3100);
    }

    protected JsonObject settings() {
        return feed.getAsJsonObject("settings");
    }

    protected JsonObject event(int index) {
        return feed.getAsJsonArray("events").get(index).getAsJsonObject();
    }

    protected JsonObject element(long id) {
        for (JsonElement e : event(0).getAsJsonArray("elements")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no element " + id);
    }

    /** Makes the element the newest of the feed, so it is the grid's first content cell. */
    protected void makeNewest(long id) {
        element(id).addProperty("published_at", 1900000000000L + id);
    }

    protected LatestFragment latest() {
        return activity.getLatestFragment();
    }

    protected RecyclerView grid() {
        return activity.findViewById(R.id.grid);
    }

    /** The adapter position of the element's cell, -1 when it is not in the grid. */
    protected int position(long id) {
        List<GridCell> cells = latest().getAdapterCells();
        for (int i = 0; i < cells.size(); i++) {
            if (cells.get(i) != null && cells.get(i).getElement().getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /** The item view of the element's cell, scrolled into view. */
    protected View cell(long id) {
        int position = position(id);
        grid().scrollToPosition(position);
        idle(100);
        return grid().findViewHolderForAdapterPosition(position).itemView;
    }
}
