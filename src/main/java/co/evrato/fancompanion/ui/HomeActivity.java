/*
 * Hosts three tabs and keeps the data behind the latest tab's grid. Each tab's fragment is made on
 * first selection and afterwards only hidden and shown. loadEvents, called before the layout,
 * takes any event with a live name as the live event and turns the elements of every other event
 * into cells sorted newest first. onStart subscribes those content events once and hands the grid
 * its first page. Publish, update and revoke callbacks keep cells sorted and loadedCount in step,
 * while loadMore grows the loaded prefix a page at a time after a delay. Back presses close
 * latest-tab overlays in a fixed order before the default.
 */
package co.evrato.fancompanion.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.fancompanion.lvis.ContentTracker;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.fancompanion.ui.navigation.latest.LatestFragment;
import co.evrato.fancompanion.ui.navigation.menu.XploreMenuFragment;
import co.evrato.fancompanion.ui.navigation.vote.VoteHoldingFragment;
import co.evrato.fancompanion.util.VideoHelper;
import co.evrato.mercury.fragm.SimpleWebViewFragment;
import co.evrato.mercury.tools.UrlTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.base.Element;
import uk.co.evrato.lvis.util.ResultCallback;

/**
 * The start: the latest, xplore and vote tabs over one content area. Settings and events come from
 * LViS; the content events' elements become grid cells, newest first, handed to the latest grid a
 * page at a time, and what the subscribed events report is passed on to it.
 */
public class HomeActivity extends FragmentActivity {
    private static final String logTag = "HomeActivity";
    /**
     * The order matches the tabs added in onCreate and the tabFragments slots; index 0 is the
     * LatestFragment that getLatestFragment casts.
     */
    private static final String[] tabNames = {"latest", "xplore", "vote"};
    /**
     * Cells per page: the first load and each loadMore add up to ten, so 23 cells load as 10, then
     * 20, then 23.
     */
    private static final int pageSize = 10;
    /**
     * A page arrives after the grid has shown its progress cell, as it would from a server.
     */
    private static final long pageDelayMillis = 300;

    /**
     * Bound to the thread that creates the activity, so posted page loads and grid notices run
     * there.
     */
    private final Handler handler = new Handler();
    /**
     * Every content cell, newest first. The first loadedCount of them are the loaded pages.
     */
    private final List<GridCell> cells = new ArrayList<>();
    /**
     * Length of the loaded prefix of cells. It is 0 until events load, and every change to it
     * keeps it within cells.size().
     */
    private int loadedCount;
    /**
     * True from loadMore until its posted page is applied; while true, further loadMore calls
     * return false.
     */
    private boolean pageLoading;
    /**
     * Keeps the subscribe and first grid notice to one run per activity instance, not one on each
     * return from the background.
     */
    private boolean contentStarted;
    private final List<Event> contentEvents = new ArrayList<>();
    /**
     * The event with a live_name; null when no event has one.
     */
    private Event liveEvent;

    /**
     * Filled by showTab; a slot stays null until its tab is first shown.
     */
    private final Fragment[] tabFragments = new Fragment[tabNames.length];
    /**
     * -1 before the first showTab, so showTab(0) is not skipped and nothing is hidden.
     */
    private int currentTab = -1;
    private TabLayout tabs;
    private View topBar;
    private View backButton;
    private View cameraButton;
    /**
     * Sum of every dy passed in; it is not reset on tab switches.
     */
    private double scrollY;
    /**
     * One shared runnable, so removeCallbacks can drop a notice still pending before posting it
     * again. It passes false, where page loads and revokes pass true.
     */
    private final Runnable notifyNewCells = new Runnable() {
        @Override
        public void run() {
            getLatestFragment().notifyGrid(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragments read the settings as their views are made, so the feed is read first.
        loadEvents();
        setContentView(R.layout.activity_home);

        topBar = findViewById(R.id.top_bar);
        backButton = findViewById(R.id.back_button);
        cameraButton = findViewById(R.id.camera_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        tabs = findViewById(R.id.tabs);
        tabs.addTab(tabs.newTab().setText(R.string.tab_latest));
        tabs.addTab(tabs.newTab().setText(R.string.tab_xplore));
        tabs.addTab(tabs.newTab().setText(R.string.tab_vote));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
        // Adds the latest fragment at once through commitNow, so getLatestFragment is non-null
        // from here and onStart can use it.
        showTab(0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The latest fragment's view exists from here on; it gets the content once.
        if (!contentStarted) {
            contentStarted = true;
            for (Event event : contentEvents) {
                subscribe(event);
            }
            // The first page is shown after the subscriptions; the live event is handed over only
            // if one was found.
            getLatestFragment().notifyGrid(true);
            if (liveEvent != null) {
                getLatestFragment().setLiveEvent(liveEvent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends both the LViS subscription and the event's own one for each content event; the live
        // event was not subscribed here.
        for (Event event : contentEvents) {
            LViS.getInstance().unsubscribe(event);
            event.unsubscribe();
        }
    }

    private void loadEvents() {
        LViS.getInstance().loadEvents(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // The result is taken to be a list of Event; any other element type throws
                // ClassCastException here.
                for (Object o : (List<?>) result) {
                    Event event = (Event) o;
                    // Any non-null live_name, even an empty one, marks the live event. With
                    // several such events the last one wins, and none of their elements become
                    // cells.
                    if (LViSBridge.getLiveName(event) != null) {
                        liveEvent = event;
                    } else {
                        contentEvents.add(event);
                        for (Element element : event.getElements()) {
                            cells.add(newCell(event, element));
                        }
                    }
                }
                // Descending by publishedAt, so an element published at 200 comes before one at
                // 100. Collections.sort is stable, so equal times keep the order in which they
                // were added.
                Collections.sort(cells, new Comparator<GridCell>() {
                    @Override
                    public int compare(GridCell a, GridCell b) {
                        return Long.compare(b.getElement().getPublishedAt(), a.getElement().getPublishedAt());
                    }
                });
                // The first page: with 4 cells loadedCount is 4, with 25 it is 10.
                loadedCount = Math.min(pageSize, cells.size());
            }

            @Override
            public void onFailed(String error) {
                Log.e(logTag, "loadEvents failed: " + error);
            }
        });
    }

    private GridCell newCell(Event event, Element element) {
        // Hero only for the exact text "true" in the hero field; anything else, or no field, gives
        // a Rectangle.
        boolean hero = "true".equals(LViSBridge.Parser.getCustomField(element, "hero"));
        return new GridCell(hero ? GridCell.Type.Hero : GridCell.Type.Rectangle, event, element);
    }

    private void subscribe(final Event event) {
        LViS.getInstance().subscribe(event, new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                Log.i(logTag, "subscribe event=" + event.getName() + " onSuccess");
            }

            @Override
            public void onFailed(String s) {
                Log.i(logTag, "subscribe event=" + event.getName() + " onFailed error=" + s);
            }
        });
        // A callback is registered per event, so the cells made in it carry that event.
        event.registerCallback(new Event.Callback() {
            @Override
            public void onUpdated() {}

            @Override
            public void onElementPublished(Element element) {
                // Newest first: the cell goes before the first older one.
                int index = 0;
                // Strictly greater, so a new element with the same time as an existing one goes
                // before it.
                while (index < cells.size() && cells.get(index).getElement().getPublishedAt() > element.getPublishedAt()) {
                    index++;
                }
                // With cells at times 300, 200 and 100 and loadedCount 2, an element at 250 goes
                // in at index 1 and loadedCount becomes 3, so it shows at once. One at 50 goes in
                // at index 3, past the loaded two, and loadedCount stays 2.
                cells.add(index, newCell(event, element));
                if (index <= loadedCount) {
                    loadedCount++;
                }
                // The grid is told once for all the elements of one feed read.
                handler.removeCallbacks(notifyNewCells);
                handler.post(notifyNewCells);
            }

            @Override
            public void onElementUpdated(Element element) {
                // The lookup is by element alone, since GridCell.equals ignores type and event, so
                // the Rectangle cell is only a probe.
                int index = cells.indexOf(new GridCell(GridCell.Type.Rectangle, event, element));
                if (index < 0) {
                    return;
                }
                // Keeps the old cell's Hero or Rectangle type instead of rereading the hero field,
                // and puts in a new cell object that carries the updated element.
                GridCell cell = new GridCell(cells.get(index).getType(), event, element);
                cells.set(index, cell);
                // Stored reactions are refreshed, and ContentTracker.cacheObserver may be told,
                // before the grid hears of the change.
                ContentTracker.update(element);
                getLatestFragment().update(cell);
                // Compared by id: the open detail screen is refreshed only when it shows this
                // element.
                if (getLatestFragment().getActiveElementId() == element.getId()) {
                    getLatestFragment().updateDetailFragment(cell);
                }
            }

            @Override
            public void onElementRevoked(Element element) {
                // Same element-only probe as in onElementUpdated; an element that has no cell is
                // ignored.
                int index = cells.indexOf(new GridCell(GridCell.Type.Rectangle, event, element));
                if (index >= 0) {
                    cells.remove(index);
                    // Only a loaded cell shrinks the prefix: with loadedCount 10, removing index 3
                    // gives 9, while removing index 15 leaves 10.
                    if (index < loadedCount) {
                        loadedCount--;
                    }
                    getLatestFragment().notifyGrid(true);
                }
            }

            @Override
            public void onStateChanged(Event.State state) {}
        });
    }

    private void showTab(int position) {
        // Selecting the tab already shown does nothing.
        if (position == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            transaction.hide(tabFragments[currentTab]);
        }
        if (tabFragments[position] == null) {
            // Index 1 is the xplore menu and 2 the vote screen; each is made once, then reused
            // through show and hide.
            tabFragments[position] = position == 0 ? new LatestFragment()
                    : position == 1 ? new XploreMenuFragment() : VoteHoldingFragment.newInstance();
            transaction.add(R.id.tab_container, tabFragments[position], tabNames[position]);
        } else {
            transaction.show(tabFragments[position]);
        }
        currentTab = position;
        // commitNow applies the change before returning, so the fragment state read below is
        // already current.
        transaction.commitNow();
        // Hidden tabs get no pause or resume, so leaving and showing the latest tab does it.
        if (position == 0) {
            VideoHelper.getGridVideoPlayer().resume();
        } else {
            VideoHelper.getGridVideoPlayer().pause();
        }
        // Null only before the latest tab is first made.
        if (getLatestFragment() != null) {
            getLatestFragment().updateNavigationButtons();
        }
    }

    public LatestFragment getLatestFragment() {
        return (LatestFragment) tabFragments[0];
    }

    /**
     * The loaded pages of cells, newest first. The same cell objects are handed out on every call.
     */
    public List<GridCell> getGridCells() {
        // A copy, because a subList view would fail once cells changes structurally after the
        // call.
        return new ArrayList<>(cells.subList(0, loadedCount));
    }

    /**
     * Starts loading the next page. Returns false when every cell is loaded or a page is on its
     * way.
     */
    public boolean loadMore() {
        // Nothing to load, or a page is already pending.
        if (pageLoading || loadedCount >= cells.size()) {
            return false;
        }
        pageLoading = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageLoading = false;
                // Applied when the delay ends and capped at the size at that moment: with 23 cells
                // and 20 loaded, this gives 23.
                loadedCount = Math.min(loadedCount + pageSize, cells.size());
                getLatestFragment().notifyGrid(true);
            }
        }, pageDelayMillis);
        return true;
    }

    /**
     * Hands the grid's running scroll position to the latest fragment.
     */
    public void onScrolledVertically(int dy) {
        // dy is negative when scrolling up, so the sum tracks the offset from the top only as long
        // as every step is passed in.
        scrollY += dy;
        getLatestFragment().onScrolledVertically(scrollY);
    }

    public boolean isCurrentTab(String name) {
        // False before any tab is shown.
        return currentTab >= 0 && tabNames[currentTab].equals(name);
    }

    public boolean isLatestTabActive() {
        return isCurrentTab("latest");
    }

    public void showTopBar() {
        topBar.setVisibility(View.VISIBLE);
    }

    public void hideTopBar() {
        topBar.setVisibility(View.GONE);
    }

    public void showCameraButton() {
        cameraButton.setVisibility(View.VISIBLE);
    }

    public void hideCameraButton() {
        cameraButton.setVisibility(View.GONE);
    }

    public void showBackButton() {
        backButton.setVisibility(View.VISIBLE);
    }

    public void hideBackButton() {
        backButton.setVisibility(View.GONE);
    }

    public void openTab(String name) {
        // Selecting a tab fires onTabSelected, which calls showTab; an unknown name selects
        // nothing.
        for (int i = 0; i < tabNames.length; i++) {
            if (tabNames[i].equals(name)) {
                tabs.getTabAt(i).select();
            }
        }
    }

    /**
     * A tab's name opens that tab; any other address opens in the app.
     */
    public void openAnyURI(String uri) {
        // A null or empty address is ignored.
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        for (String name : tabNames) {
            if (name.equals(uri)) {
                openTab(uri);
                return;
            }
        }
        // Anything not exactly a tab name, so "Latest" with a capital too, goes to
        // UrlTools.openUrlInternally with the primary colour.
        UrlTools.openUrlInternally(this, uri, R.color.colorPrimary);
    }

    public void openMenuItem(AppSettings.MenuItem menuItem) {
        // Added over the tabs and put on the back stack under the caption, so back removes it.
        // While it is there, onBackPressed skips the latest-tab checks.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.overlay_container, SimpleWebViewFragment.newInstance(menuItem.webviewUrl))
                .addToBackStack(menuItem.caption)
                .commit();
    }

    /**
     * Options handed to every element screen: the app's settings.
     */
    public Bundle getAppSpecificOptions() {
        Bundle options = new Bundle();
        // The whole settings object as JSON text under the key "settings", in a new Bundle on each
        // call.
        options.putString("settings", LViS.getInstance().getSettings().toString());
        return options;
    }

    /**
     * Closes the latest tab's overlays first: the GTL page (which steps back in itself first), the
     * SSTO page, the filter, the live screen and, on phones, the open element.
     */
    @Override
    public void onBackPressed() {
        LatestFragment latest = getLatestFragment();
        // Only with the latest tab shown and no back-stack entry, such as an open menu page.
        if (isLatestTabActive() && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (latest.isGTLFragmentOpen()) {
                // Either way the press ends here; the page is removed only when it reports it
                // cannot go back.
                if (!latest.isGTLFragmentCanGoBack()) {
                    latest.removeGTLFragment();
                }
                return;
            }
            if (latest.isSSTOFragmentOpen()) {
                latest.removeSSTOFragment();
                return;
            }
            // removeFilterFragment both closes the filter and reports whether one was open.
            if (latest.removeFilterFragment()) {
                return;
            }
            if (latest.isWeGoLiveFragmentOpen()) {
                latest.removeWeGoLiveFragment();
                // The back and camera buttons switch back only when no element is open under the
                // live screen.
                if (latest.getDetailFragment() == null) {
                    hideBackButton();
                    showCameraButton();
                }
                return;
            }
            // On tablets the open element stays, and the press falls through to the default.
            if (!RMApplication.isTablet && latest.getDetailFragment() != null) {
                latest.closeDetailFragment();
                return;
            }
        }
        // Reached when no overlay applied: the default pops the back stack or finishes the
        // activity.
        super.onBackPressed();
    }
}
