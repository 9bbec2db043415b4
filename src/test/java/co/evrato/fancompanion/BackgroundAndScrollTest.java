/*
 * Checks two behaviours of the Latest grid using AppTestBase's feed helpers. A background image
 * URL written into the feed settings becomes a bitmap background on the grid's root layout.
 * Scrolling the grid down hides the top bar and scrolling back up restores it. The settings edit
 * is saved with saveFeed before start so that the app starts on the edited feed.
 */
package co.evrato.fancompanion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import co.evrato.fancompanion.ui.navigation.latest.LatestFragment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import org.junit.Test;

/** The grid background from settings, and grid scrolling handed on to the latest header. */
public class BackgroundAndScrollTest extends AppTestBase {

    @Test
    public void backgroundImageFromSettingsAndScrollingHidesTheHeader() throws Exception {
        File png = File.createTempFile("grid", ".png");
        png.deleteOnExit();
        // Writes a real 4×4 PNG so the file: URI points at a file the image loader can decode.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        settings().addProperty("grid_background_image", png.toURI().toString());
        saveFeed();
        start();
        View root = latest().getView().findViewById(R.id.grid_root_layout);
        // The image loads on another thread in real time, so this polls up to 100 times before
        // asserting. Each round advances the main looper 50 ms and sleeps 20 ms.
        for (int i = 0; i < 100 && !(root.getBackground() instanceof BitmapDrawable); i++) {
            idle(50);
            Thread.sleep(20);
        }
        assertTrue(root.getBackground() instanceof BitmapDrawable);

        View topBar = activity.findViewById(R.id.top_bar);
        grid().scrollBy(0, 50);
        grid().scrollBy(0, 50);
        // headerShown is private, so reflection reads it to check that the fragment's own flag
        // agrees with the hidden bar.
        Field headerShown = LatestFragment.class.getDeclaredField("headerShown");
        headerShown.setAccessible(true);
        assertFalse(headerShown.getBoolean(latest()));
        assertEquals(View.GONE, topBar.getVisibility());
        grid().scrollBy(0, -50);
        grid().scrollBy(0, -50);
        assertEquals(View.VISIBLE, topBar.getVisibility());

        grid().scrollBy(0, 50);
        grid().scrollBy(0, 50);
        assertEquals(View.GONE, topBar.getVisibility());
        // Opening a cell's detail brings the bar back, together with the back button, even though
        // the grid was last scrolled down.
        grid().findViewHolderForAdapterPosition(position(1)).itemView.performClick();
        idle(500);
        assertEquals(View.VISIBLE, topBar.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.back_button).getVisibility());
    }
}
