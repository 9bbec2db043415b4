/*
 * Inflates fragment_filter, then fills its filter_list with one tappable text row per entry when
 * the view is created. Each row tracks a FILTER click under the entry's name and then passes the
 * entry's tag to onContestantPicked. That method is protected, so a subclass can change what a
 * pick does while keeping the same list. The clear-filter row and the contestant rows are built
 * and handled the same way and differ only in their tag.
 */
package co.evrato.fancompanion.ui.misc;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.evrato.fancompanion.GATracker;
import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.fancompanion.ui.navigation.latest.LatestFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The contestant filter, shown by LatestFragment over the grid. It lists the contestants shown in
 * the filter, after a first entry with a null tag that clears the filter. A pick filters the
 * parent LatestFragment's grid and closes this fragment.
 */
public class FilterFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filter, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LinearLayout list = view.findViewById(R.id.filter_list);
        // Drops any children the layout itself puts in filter_list, so the list holds only the
        // rows built below.
        list.removeAllViews();

        List<AppSettings.Contestant> contestants = new ArrayList<>();
        // Like LatestFragment's contestant panel: a null tag first, which means "no filter".
        AppSettings.Contestant all = new AppSettings.Contestant();
        // The clear-filter row takes its label from the setting "default_contestant_filter_label".
        all.name = AppSettings.getString("default_contestant_filter_label");
        all.tag = null;
        contestants.add(all);
        // Keeps the settings order and skips contestants whose show_in_filter is false; with none
        // shown, the list holds only the clear-filter row.
        for (AppSettings.Contestant contestant : AppSettings.getContestants()) {
            if (contestant.show_in_filter) {
                contestants.add(contestant);
            }
        }

        // 16 dp in pixels for the current density, e.g. 32 px at density 2.0, used on all four
        // sides of each row.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        // The loop variable is final so each click listener captures its own contestant; the row
        // also carries the tag as its view tag.
        for (final AppSettings.Contestant contestant : contestants) {
            TextView item = new TextView(getActivity());
            item.setText(contestant.name);
            item.setTag(contestant.tag);
            item.setTextColor(Color.WHITE);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event label is the row's name, so a tap on the clear-filter row is
                    // tracked under the configured label.
                    RMApplication.globalTracker.trackEvent(GATracker.Category.FILTER, GATracker.Action.CLICK, contestant.name);
                    onContestantPicked(contestant.tag);
                }
            });
            list.addView(item, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** A null tag clears the filter. */
    protected void onContestantPicked(String tag) {
        // Acts only when this fragment is a child of LatestFragment; anywhere else a tap is
        // tracked but changes nothing.
        if (getParentFragment() instanceof LatestFragment) {
            LatestFragment latestFragment = (LatestFragment) getParentFragment();
            // Sets the grid's tag first, then asks the parent to remove this fragment.
            latestFragment.setTag(tag);
            latestFragment.removeFilterFragment();
        }
    }
}
