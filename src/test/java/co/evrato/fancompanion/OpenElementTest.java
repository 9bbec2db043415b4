/*
 * Checks that tapping a grid cell opens the detail fragment that matches its element type. The
 * detail is a child of the latest fragment and is placed inside the grid root layout. The back
 * button or system back removes it, and the back and camera buttons swap visibility each way. The
 * detail helper finds the open detail as the first BaseReactFragment among the latest fragment's
 * children.
 */
package co.evrato.fancompanion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.support.v4.app.Fragment;
import android.view.View;

import co.evrato.fancompanion.react.ui.BaseReactFragment;
import co.evrato.fancompanion.react.ui.elements.*;

import org.junit.Test;

/** Tapping an element cell opens its detail fragment over the grid; back closes it. */
public class OpenElementTest extends AppTestBase {

    @Test
    public void tappingACellOpensItsDetailOverTheGridAndBackClosesIt() {
        start();
        View back = activity.findViewById(R.id.back_button);
        View camera = activity.findViewById(R.id.camera_button);

        cell(1).performClick();
        idle(500);
        // Element 1 is an article, so it opens an ArticleFragment.
        assertEquals(ArticleFragment.class, detail().getClass());
        assertEquals(1, detail().getElement().getId());
        assertSame(activity.findViewById(R.id.grid_root_layout), detail().getView().getParent());
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(View.GONE, camera.getVisibility());
        back.performClick();
        idle(500);
        assertNull(detail());
        assertEquals(View.GONE, back.getVisibility());
        assertEquals(View.VISIBLE, camera.getVisibility());

        cell(6).performClick();
        idle(500);
        assertEquals(PollFragment.class, detail().getClass());
        activity.onBackPressed();
        idle(500);
        assertNull(detail());
        assertEquals(View.GONE, back.getVisibility());
    }

    @Test
    public void eachQuestionAndContentTypeOpensItsOwnFragment() throws Exception {
        // ids and types are parallel arrays: each id's cell must open the fragment class at the
        // same index.
        long[] ids = {2, 4, 5, 7, 8, 9, 10, 11, 12, 13};
        Class<?>[] types = {GalleryFragment.class, QuizFragment.class, MultiQuizFragment.class,
                RaterFragment.class, Rater2Fragment.class, SwiperFragment.class, PredictionFragment.class,
                SwingometerFragment.class, RankingPollFragment.class, AuditionGameFragment.class};
        // Making each of these elements newest keeps all ten within the first loaded page, where
        // cell can reach them.
        for (long id : ids) {
            makeNewest(id);
        }
        saveFeed();
        start();

        for (int i = 0; i < ids.length; i++) {
            cell(ids[i]).performClick();
            idle(100);
            assertEquals(types[i], detail().getClass());
            assertEquals(ids[i], detail().getElement().getId());
            // Each detail is closed before the next tap, so detail never finds a leftover
            // fragment.
            activity.onBackPressed();
            idle(100);
            assertNull(detail());
        }
    }

    private BaseReactFragment detail() {
        // Returns the first match, or null when no detail fragment is attached.
        for (Fragment f : latest().getChildFragmentManager().getFragments()) {
            if (f instanceof BaseReactFragment) {
                return (BaseReactFragment) f;
            }
        }
        return null;
    }
}
