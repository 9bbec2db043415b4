package co.evrato.fancompanion.ui.navigation.discover;

import co.evrato.fancompanion.ui.misc.FilterFragment;
import co.evrato.fancompanion.ui.navigation.latest.LatestFragment;

/**
 * The Discover tab beside Latest: the same contestant list as FilterFragment, but a pick filters
 * the Latest grid and switches back to the Latest tab.
 */
public class DiscoverFragment extends FilterFragment {
    private LatestFragment latestFragment;

    public void setLatestFragment(LatestFragment latestFragment) {
        this.latestFragment = latestFragment;
    }

    @Override
    protected void onContestantPicked(String tag) {
        if (latestFragment != null) {
            latestFragment.setTag(tag);
            latestFragment.switchFromDiscoverToLatest();
        }
    }
}
