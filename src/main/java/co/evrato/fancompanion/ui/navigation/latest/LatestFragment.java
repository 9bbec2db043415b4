/*
 * Shows the content grid for the "latest" tab inside a HomeActivity. It also opens a detail screen
 * for a tapped cell, shows a live-event bar and overlay web views, and runs a contestant filter
 * panel. Cells come from the activity. getFilteredCells copies them, narrows them to the current
 * tag, puts a promo first, and notifyGrid or the popup pushes the result into GridAdapter. State
 * shared across methods includes currentTag, detailFragment with detailOpen, weGoLiveFragment with
 * liveEvent, and the overlay fragment fields. onViewCreated must run before setTag, notifyGrid or
 * the detail and filter methods, because it assigns the views and the adapter they use.
 */
package co.evrato.fancompanion.ui.navigation.latest;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import co.evrato.fancompanion.GATracker;
import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.fancompanion.lvis.ContentTracker;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.fancompanion.model.Promo;
import co.evrato.fancompanion.react.ui.BaseReactFragment;
import co.evrato.fancompanion.react.ui.elements.ArticleFragment;
import co.evrato.fancompanion.react.ui.elements.AuditionGameFragment;
import co.evrato.fancompanion.react.ui.elements.GalleryFragment;
import co.evrato.fancompanion.react.ui.elements.MultiQuizFragment;
import co.evrato.fancompanion.react.ui.elements.PollFragment;
import co.evrato.fancompanion.react.ui.elements.PredictionFragment;
import co.evrato.fancompanion.react.ui.elements.QuizFragment;
import co.evrato.fancompanion.react.ui.elements.RankingPollFragment;
import co.evrato.fancompanion.react.ui.elements.Rater2Fragment;
import co.evrato.fancompanion.react.ui.elements.RaterFragment;
import co.evrato.fancompanion.react.ui.elements.SwingometerFragment;
import co.evrato.fancompanion.react.ui.elements.SwiperFragment;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.misc.AdvancedWebviewFragment;
import co.evrato.fancompanion.ui.misc.FilterFragment;
import co.evrato.fancompanion.ui.misc.GridWebviewFragment;
import co.evrato.fancompanion.ui.navigation.discover.DiscoverFragment;
import co.evrato.fancompanion.ui.navigation.live.LiveFragment;
import co.evrato.fancompanion.ui.view.LiveEventBar;
import co.evrato.fancompanion.util.GlobalHelper;
import co.evrato.fancompanion.util.PointsHelper;
import co.evrato.fancompanion.util.ReactionsHelper;
import co.evrato.fancompanion.util.TabUtils;
import co.evrato.fancompanion.util.VideoHelper;
import co.evrato.mercury.MLog;
import co.evrato.mercury.fragm.SimpleWebViewFragment;
import co.evrato.mercury.tools.AnimationTools;
import co.evrato.mercury.tools.BitmapTools;
import co.evrato.mercury.tools.DeviceTools;
import co.evrato.mercury.tools.UrlTools;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.base.Element;
import uk.co.evrato.lvis.util.ResultCallback;

/**
 * Must be attached to a HomeActivity, because getHomeActivity casts getActivity() to that type.
 * The view and adapter fields stay null until onViewCreated assigns them.
 */
public class LatestFragment extends Fragment {
    private static final String logTag = "LatestFragment";

    /**
     * Created with the fragment, so it posts to the looper of the thread that built it. The
     * adapter callbacks use it to make grid changes later, outside the callback that triggered
     * them.
     */
    private Handler handler = new Handler();
    /**
     * Set by startLiveEvent with double quotes removed. Reused as the bar text when the live view
     * finishes.
     */
    private String liveName;

    /**
     * A null value means no contestant filter. Otherwise it is matched case-insensitively against
     * each element's tags in getFilteredCells and showNewItemsPopup.
     */
    private String currentTag;

    private TextView emptyText;
    /**
     * Hidden by translating it up by twice its height. Shown by animating its translation back to
     * 0.
     */
    private TextView newItemsPopup;

    private ProgressBar progressBar;

    private ImageView filterButton;
    private ImageView noDataBackground;
    private RecyclerView gridView;
    private GridAdapter gridAdapter;

    /**
     * The detail screen most recently opened by showElement; cleared by closeDetailFragment.
     */
    private BaseReactFragment detailFragment;
    /**
     * True from openDetailFragment until closeDetailFragment. updateNavigationButtons reads it to
     * decide whether the phone shows a back button.
     */
    private boolean detailOpen;
    /**
     * A non-null value means this overlay is open; the remove method sets it back to null.
     */
    private AdvancedWebviewFragment sstoFragment;
    /**
     * Holds the web view opened by showGTLFragment. pauseMedia and resumeMedia reach its web view
     * only when it is a GridWebviewFragment.
     */
    private AdvancedWebviewFragment gtlFragment;
    /**
     * A non-null value means the filter sheet is open; isFilterOpen and removeFilterFragment rely
     * on this.
     */
    private FilterFragment filterFragment;

    private GridLayoutManager gridLayoutManager;
    private FragmentManager.OnBackStackChangedListener backStackListener;
    /**
     * Shown only while the live event's state is ACTIVE; tapping it opens the live view.
     */
    private LiveEventBar weGoLiveBar;
    /**
     * Written from the event's state callback, before the bar update that is posted to the UI
     * thread.
     */
    private boolean liveActive;
    /**
     * Becomes null when the event reports FINISHED. After that a tap on the bar does nothing,
     * because showWeGoLive returns early.
     */
    private Event liveEvent;


    private View contestantsScroll;
    private LinearLayout contestantFilterContainer;
    private TextView contestantFilterName;
    private ImageView contestantFilterIcon;
    /**
     * Set at animation start and cleared at animation end. While it is true,
     * toggleContestantFilter ignores taps, so open and close animations cannot overlap.
     */
    private boolean filterAnimating = false;

    /**
     * Passed with the layout manager to every maybePlayVideo call: on scroll, on idle, and on
     * layout change.
     */
    private static final int[] playerViewIds = new int[]{
            R.id.player_view,
            R.id.tweet_player_view,
            R.id.insta_player_view
    };

    private LinearLayout emojisLayout; //Emoji bar
    private View gridContainer;
    private TabLayout discoverTabs;
    private DiscoverFragment discoverFragment;

    /**
     * A null tag restores the default label. A tag with no matching contestant keeps the current
     * label but still filters by the tag. The call always passes forceUpdate true, so the adapter
     * list is replaced outright instead of merged at the top.
     */
    public void setTag(String tag){
        currentTag = tag;
        if(tag != null) {
            AppSettings.Contestant c = AppSettings.getContestantByTag(tag);
            if (c != null) {
                contestantFilterName.setText(c.name);
            }
        }
        else{
            if (contestantFilterName != null) {
                contestantFilterName.setText(AppSettings.getString("default_contestant_grid_label"));
            }
        }

        notifyGrid(true);
    }

    /**
     * Builds a fresh list on every call, so callers never change the activity's list. With a tag,
     * only cells having that tag (ignoring case) are kept. If none match, the full list is kept
     * and the activity is asked to load more. For example, 10 cells of which 3 carry the tag give
     * 3 cells; with 0 matches all 10 remain. A configured promo then becomes index 0.
     */
    private List<GridCell> getFilteredCells(){
        if(getHomeActivity() == null){
            // Returns an empty list when detached, so callers see no cells instead of failing.
            return new ArrayList<>();
        }
        List<GridCell> gridCellList = new ArrayList<>(getHomeActivity().getGridCells());
        if(currentTag != null){
            List<GridCell> filteredCellsList = new ArrayList<>();
            for (GridCell cell : gridCellList) {
                List<String> tags = AppSettings.getElementTags(cell.getElement());
                for (String tag : tags) {
                    if(currentTag.equalsIgnoreCase(tag)){
                        filteredCellsList.add(cell);
                        break;
                    }
                }
            }

            // No match falls back to the unfiltered list, so a new filter never shows an empty
            // grid. Each such call also triggers loadMore.
            if(filteredCellsList.size() > 0) {
                gridCellList = filteredCellsList;
            }
            else if (getHomeActivity() != null){
                getHomeActivity().loadMore();
            }
        }

        AppSettings.Promo promo = AppSettings.getPromo();
        if(promo != null) {
            // A new promo cell object is made on every call. Cell identity at index 0 therefore
            // never matches between two calls, which is why onAutoUpdate starts its comparison at
            // index 1 when a promo exists.
            gridCellList.add(0, new GridCell(promo.hero ? GridCell.Type.Hero : GridCell.Type.Rectangle, null, new Promo(promo)));
        }
        return gridCellList;
    }

    /**
     * Reads through to the adapter, so this is only valid after onViewCreated has created
     * gridAdapter.
     */
    public List<GridCell> getAdapterCells() {
        return gridAdapter.getGridCells();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.d(logTag, "onCreateView");
        return inflater.inflate(R.layout.fragment_latest, container, false);
    }

    /**
     * Hides the bar first, then removes the live view. Removing the live view re-subscribes to any
     * current event.
     */
    public void removeWeGoLiveFragmentAndHideBar() {
        weGoLiveBar.setVisibility(View.GONE);
        removeWeGoLiveFragment();
    }

    public LiveFragment getWeGoLiveFragment() {
        return weGoLiveFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        View root = view.findViewById(R.id.grid_root_layout);

        // An empty setting means no background image is requested, and root keeps its layout
        // background.
        String backgroundImage = UrlTools.fixUrl(AppSettings.getString("grid_background_image"));

        if (!TextUtils.isEmpty(backgroundImage)) {
            BackgroundTarget bt = new BackgroundTarget(root);
            // Stored as the view's tag so the Target stays strongly referenced while Picasso
            // loads. Picasso keeps only a weak reference to Target objects.
            root.setTag(bt);
            Picasso.with(getActivity())
                    .load(backgroundImage)
                    .into(bt);
        }

        weGoLiveBar = view.findViewById(R.id.we_go_live_bar);
        weGoLiveBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWeGoLive();
            }
        });

        gridContainer = view.findViewById(R.id.grid_container);
        noDataBackground = view.findViewById(R.id.no_data_background);

        // One tenth of the screen height in pixels. For example, 1920 gives 192, the scroll
        // distance that triggers a video check in onScrolled.
        scrollThreshold = DeviceTools.getDeviceMetrics(getContext()).heightPixels / 10;
        // On tablets the grid is a fixed-width left panel and the detail container on the right
        // stays visible. The no-data background gets a left margin to line up with the cells.
        if (RMApplication.isTablet) {
            view.findViewById(R.id.grid_layout).setLayoutParams(new LinearLayout.LayoutParams(GlobalHelper.getTabletLeftPanelWidth(getActivity()), LinearLayout.LayoutParams.MATCH_PARENT));
            view.findViewById(R.id.detail_container).setVisibility(View.VISIBLE);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            int margin = getResources().getDimensionPixelOffset(R.dimen.grid_cell_margin);
            lp.setMargins(margin, 0, 0, 0);
            noDataBackground.setLayoutParams(lp);
            root.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.black));
        } else {
            view.findViewById(R.id.tablet_tabs_divider).setVisibility(View.GONE);
        }
        newItemsPopup = view.findViewById(R.id.popup_new_items);
        // Start position for the popup, fully above its slot; showNewItemsPopup animates it down
        // to 0.
        newItemsPopup.setTranslationY(-2 * getResources().getDimensionPixelSize(R.dimen.new_items_h));

        filterButton = view.findViewById(R.id.filter_button);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterFragment();
            }
        });

        // Phone and tablet use different emoji bar views. On tablets the bar is pinned to the
        // bottom at 75dp high, and its inner row takes the left panel width so it sits under the
        // grid.
        emojisLayout = view.findViewById(RMApplication.isTablet ? R.id.view_emojis_tablet : R.id.view_emojis_phone);
        if (RMApplication.isTablet) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    (int) DeviceTools.dpToPx(75));
            lp.gravity = Gravity.BOTTOM;
            emojisLayout.setLayoutParams(lp);

            View emojisInnerLayout = view.findViewById(R.id.emojies_inner_layout);
            emojisInnerLayout.setLayoutParams(new LinearLayout.LayoutParams(GlobalHelper.getTabletLeftPanelWidth(getActivity()), LinearLayout.LayoutParams.MATCH_PARENT));
        }

        contestantsScroll = view.findViewById(R.id.contestants_scroll);
        contestantFilterContainer = view.findViewById(R.id.contestant_filter_container);
        contestantFilterName = view.findViewById(R.id.contestant_filter_name);
        // This label is shown before any contestant is picked; setTag(null) restores it.
        contestantFilterName.setText(AppSettings.getString("default_contestant_grid_label"));
        contestantFilterIcon = view.findViewById(R.id.contestant_filter_icon);

        View filterNameLayout = view.findViewById(R.id.contestant_filter_name_layout);
        filterNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleContestantFilter();
            }
        });

        // The contestant filter header is visible only when the contestant_filter_shown setting is
        // true.
        view.findViewById(R.id.contestant_filter_header_layout)
                .setVisibility(AppSettings.getBoolean("contestant_filter_shown") ? View.VISIBLE : View.GONE);

        gridView = view.findViewById(R.id.grid);
        emptyText = view.findViewById(R.id.text);
        progressBar = view.findViewById(R.id.progress);

        // The grid has two spans, but every item spans both, so it lays out as a single column.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override public int getSpanSize(int i) {
                return 2;
            }
        });

        gridView.setLayoutManager(gridLayoutManager);
        gridView.setHasFixedSize(true);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.drawable_list_divider);
        if (drawable != null) {
            itemDecoration.setDrawable(drawable);
        }
        gridView.addItemDecoration(itemDecoration);

        // A load-more request appends a progress cell only when the activity reports that a load
        // started. The post keeps the adapter change out of the adapter's own callback, and
        // finishGridLoad removes that cell again.
        gridAdapter = new GridAdapter(getActivity(), gridView, new GridAdapter.OnLoadMoreListener() {
            @Override public void onLoadMore() {
                if (getHomeActivity().loadMore()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            gridAdapter.addProgressCell();
                        }
                    });
                }
            }
        }, new GridAdapter.OnAutoUpdateListener() {
            // Runs only while the new-items popup is visible. Index i skips the promo, which is
            // rebuilt on each getFilteredCells call. When the first real cell is the same object
            // in both lists, the adapter already has the newest item, so the popup is hidden. A
            // longer filtered list is then merged in with the scroll position kept.
            @Override public void onAutoUpdate() {
                if (isViewVisible(newItemsPopup)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            int i = AppSettings.getPromo() == null ? 0 : 1;
                            if (getFilteredCells().get(i) == getAdapterCells().get(i)) {
                                hideNewItemsPopup();
                            }
                            if (getFilteredCells().size() > getAdapterCells().size()) {
                                updateGridSeamlessly();
                            }
                        }
                    });
                }
            }
        }, new GridAdapter.OnItemClickListener() {
            @Override public void onElementClick(GridCell cell) {
                showElement(cell);
            }
        });

        gridView.setAdapter(gridAdapter);

        // Forwards dy to the activity. Then it adds up movement in one direction only; a change of
        // direction resets the total. For example, with a threshold of 192, +100 then +100 reaches
        // 200 and triggers a video check. +100 then -50 resets to 0 and then holds -50.
        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                getHomeActivity().onScrolledVertically(dy);
                if (scrollOffset * dy < 0) {
                    scrollOffset = 0;
                }
                scrollOffset += dy;
                if (Math.abs(scrollOffset) > scrollThreshold) {
                    VideoHelper.getGridVideoPlayer().maybePlayVideo(getContext(), gridLayoutManager, playerViewIds);
                    scrollOffset = 0;
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Checks again once scrolling stops, because small scrolls never reach the
                // threshold.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    VideoHelper.getGridVideoPlayer().maybePlayVideo(getContext(), gridLayoutManager, playerViewIds);
                }
            }
        });

        // Layout changes, such as a cell swap or a resize, can move player views, so playback is
        // checked again.
        gridView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                VideoHelper.getGridVideoPlayer().maybePlayVideo(getContext(), gridLayoutManager, playerViewIds);
            }
        });

        // Grid focus resumes or pauses the shared grid player.
        gridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (focus) {
                    VideoHelper.getGridVideoPlayer().resume();
                } else {
                    VideoHelper.getGridVideoPlayer().pause();
                }
            }
        });

        // Tapping the popup replaces all cells with the current filtered list, scrolls smoothly to
        // the top, and hides the popup.
        newItemsPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gridAdapter.setGridCells(getFilteredCells());
                gridLayoutManager.smoothScrollToPosition(gridView, null, 0);
                hideNewItemsPopup();
            }
        });

        // The right-hand placeholder image is resized to the full screen size in pixels before
        // display.
        if (RMApplication.isTablet) {
            DisplayMetrics metrics = DeviceTools.getDeviceMetrics(getActivity());
            Picasso.with(getActivity()).load(UrlTools.fixUrl(AppSettings.getString("tablet_grid_right_columt_background_image")))
                    .resize(metrics.widthPixels, metrics.heightPixels)
                    .into((ImageView) view.findViewById(R.id.tablet_content_placeholder));
        }

        populateContestantFilters();

        // Registered on the activity's fragment manager. When that back stack has entries, media
        // pauses; when it empties, media resumes. The listener is stored so onDestroyView can
        // unregister it, and its callback checks isAdded because it can run while the fragment is
        // detached.
        if(isAdded()) {
            getActivity().getSupportFragmentManager().addOnBackStackChangedListener(backStackListener = new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    if (isAdded()) {
                        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
                            resumeMedia();
                        } else {
                            pauseMedia();
                        }
                    }
                }
            });
        }

        // The Latest/Discover tabs are created only when the discover_tab_enabled setting is true.
        if (AppSettings.getBoolean("discover_tab_enabled")) {
            setupDiscoverTabs(view);
        }
    }

    /**
     * Tab 0 is Latest and tab 1 is Discover. Selecting tab 1 shows the discover screen in the grid
     * container, and selecting tab 0 hides it. The font is applied to tab 0 at setup, and again to
     * each newly selected tab.
     */
    private void setupDiscoverTabs(View view) {
        discoverTabs = view.findViewById(R.id.discover_tabs);

        discoverTabs.addTab(discoverTabs.newTab().setText(AppSettings.getString("latest_tab_label")));
        discoverTabs.addTab(discoverTabs.newTab().setText(AppSettings.getString("discover_tab_label")));

        discoverTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TabUtils.applyFontAndSpacing(getActivity().getAssets(), discoverTabs,
                        tab.getPosition(), Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
                if (discoverTabs.getSelectedTabPosition() == 1) {
                    showDiscoverFragment();
                } else {
                    if (discoverFragment != null) {
                        getChildFragmentManager().beginTransaction().hide(discoverFragment).commit();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
        discoverTabs.setVisibility(View.VISIBLE);
        TabUtils.applyFontAndSpacing(getActivity().getAssets(), discoverTabs, 0, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);

        if (RMApplication.isTablet) {
            // Tablets set a fixed tab height of 62dp on the existing layout params.
            discoverTabs.getLayoutParams().height = (int) DeviceTools.dpToPx(62);
        }
    }

    /**
     * Creates the discover screen once and reuses it. The first time it is added to the grid
     * container; after that it is only shown again, so its state survives tab switches.
     */
    private void showDiscoverFragment() {
        if (discoverFragment == null) {
            discoverFragment = new DiscoverFragment();
            discoverFragment.setLatestFragment(this);
        }
        if (discoverFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().show(discoverFragment).commit();
        } else {
            getChildFragmentManager().beginTransaction().add(R.id.grid_container, discoverFragment).commit();
        }
    }

    /**
     * Selecting tab 0 runs onTabSelected, which hides the discover screen. If tab 0 is already
     * selected, TabLayout calls onTabReselected instead, and that does nothing.
     */
    public void switchFromDiscoverToLatest() {
        if (discoverTabs != null && discoverTabs.getTabAt(0) != null) {
            discoverTabs.getTabAt(0).select();
        }
    }

    /**
     * Rebuilds the filter panel from scratch. An "all" entry with a null tag comes first, followed
     * only by contestants marked show_in_filter. For example, 4 such contestants give 5 entries in
     * rows (all,A), (B,C), (D,blank).
     */
    private void populateContestantFilters() {
        contestantFilterContainer.removeAllViews();
        List<AppSettings.Contestant> contestants = new ArrayList<>();
        for (AppSettings.Contestant contestant : AppSettings.getContestants()) {
            if (contestant.show_in_filter) {
                contestants.add(contestant);
            }
        }
        AppSettings.Contestant allContestantsFilter = new AppSettings.Contestant();
        allContestantsFilter.name = AppSettings.getString("default_contestant_filter_label");
        allContestantsFilter.tag = null;
        contestants.add(0, allContestantsFilter);

        int dimens = getActivity().getResources().getDimensionPixelSize(R.dimen.padding_large);
        // Zero width with weight 0.5 splits each row evenly between its two slots, with a right
        // margin after each slot.
        LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f);
        p1.rightMargin = dimens;

        LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p2.bottomMargin = dimens;

        // two contestants per row, the last row padded with an empty view
        for (int i = 0; i < contestants.size(); i += 2) {
            LinearLayout line = new LinearLayout(getActivity());
            line.setOrientation(LinearLayout.HORIZONTAL);

            for (int k = i; k < i + 2; k++) {
                View contestantItem;
                if (k < contestants.size()) {
                    contestantItem = createContestantItem(contestants.get(k));
                } else {
                    contestantItem = new View(getActivity());
                }
                line.addView(contestantItem, p1);
            }
            contestantFilterContainer.addView(line, p2);
        }
    }

    /**
     * The "all" entry has a null tag and shows the default icon. A contestant whose state is "out"
     * is shown in black and white with a grey tint over the item background. Tapping an entry
     * applies its tag, logs the choice, and toggles the panel.
     */
    private View createContestantItem(final AppSettings.Contestant contestant) {
        View item = View.inflate(getContext(), R.layout.view_contestant_filter_item, null);

        ImageView background = item.findViewById(R.id.item_background);
        ((TextView) item.findViewById(R.id.item_text)).setText(contestant.name);

        if (contestant.tag != null) {
            Picasso.with(getActivity()).load(UrlTools.fixUrl(contestant.image)).into(background);
            if ("out".equals(contestant.state)) {
                BitmapTools.makeImageBlackWhite(background);
                item.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            Picasso.with(getActivity()).load(UrlTools.fixUrl(AppSettings.getString("default_contestant_icon"))).into(background);
        }
        item.findViewById(R.id.clickable_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTag(contestant.tag);
                RMApplication.globalTracker.trackEvent(GATracker.Category.FILTER, GATracker.Action.CLICK, contestant.name);
                toggleContestantFilter();
            }
        });
        return item;
    }

    /**
     * Opens the panel if it is not visible and closes it otherwise. Each branch runs a 333 ms
     * ResizeAnimation between 0 and the container height, with the arguments in opposite order.
     * The arrow icon turns 0→180 on open and 180→0 on close, and fill-after keeps its final angle.
     * Opening makes the panel visible when the animation starts; closing hides it when the
     * animation ends.
     */
    private void toggleContestantFilter() {
        if (filterAnimating) return;

        RMApplication.globalTracker.trackEvent(GATracker.Category.CONTESTANT_FILTERS, GATracker.Action.CLICK);

        // The panel is sized to the full height of the grid container.
        int viewSizeToAvoidOverlap = gridContainer.getHeight();

        if (contestantsScroll.getVisibility() != View.VISIBLE) {
            AnimationTools.ResizeAnimation a = new AnimationTools.ResizeAnimation(contestantsScroll, viewSizeToAvoidOverlap, 0);
            a.setDuration(333);
            contestantsScroll.startAnimation(a);
            ((ScrollView) contestantsScroll).scrollTo(0, 0);

            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    contestantsScroll.setVisibility(View.VISIBLE);
                    filterAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    filterAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            RotateAnimation ra = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            ra.setDuration(333);
            ra.setFillAfter(true);
            ra.setFillEnabled(true);
            ra.setInterpolator(new LinearInterpolator());
            contestantFilterIcon.startAnimation(ra);

            RMApplication.globalTracker.trackEvent(GATracker.Category.CONTESTANT_FILTERS, GATracker.Action.VIEW);
        } else {
            AnimationTools.ResizeAnimation a = new AnimationTools.ResizeAnimation(contestantsScroll, 0, viewSizeToAvoidOverlap);
            a.setDuration(333);
            contestantsScroll.startAnimation(a);

            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    filterAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    contestantsScroll.setVisibility(View.GONE);
                    filterAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            RotateAnimation ra = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            ra.setDuration(333);
            ra.setFillAfter(true);
            ra.setFillEnabled(true);
            ra.setInterpolator(new LinearInterpolator());
            contestantFilterIcon.startAnimation(ra);
        }
        // Runs before either animation listener fires, so it still sees the visibility from before
        // the toggle. Opening therefore stops the grid player, and closing resumes it.
        if (contestantsScroll.getVisibility() == View.VISIBLE) {
            VideoHelper.getGridVideoPlayer().resume();
        } else {
            VideoHelper.getGridVideoPlayer().stop();
        }
    }

    /**
     * Pauses the grid video, and the GTL web view when it is a GridWebviewFragment.
     */
    private void pauseMedia() {
        VideoHelper.getGridVideoPlayer().pause();

        if (gtlFragment != null && gtlFragment instanceof GridWebviewFragment) {
            ((GridWebviewFragment) gtlFragment).pauseWebView();
        }
    }

    /**
     * Resumes grid video only while "latest" is the activity's current tab, so it never plays
     * behind another tab. The GTL web view resumes regardless.
     */
    private void resumeMedia() {
        if (getHomeActivity() != null && getHomeActivity().isCurrentTab("latest")) {
            VideoHelper.getGridVideoPlayer().resume();
        }

        if (gtlFragment != null && gtlFragment instanceof GridWebviewFragment) {
            ((GridWebviewFragment) gtlFragment).resumeWebView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        resumeMedia();

        updateNavigationButtons();
    }

    /**
     * Phone only. While the latest tab is active, an open phone live view or detail screen swaps
     * the camera button for a back button; otherwise the buttons are left as they are. On any
     * other tab the camera button is shown.
     */
    public void updateNavigationButtons() {
        if (getHomeActivity() != null && !RMApplication.isTablet) {
            if (getHomeActivity().isLatestTabActive()) {
                if (isWeGoLiveFragmentOpen() || detailOpen) {
                    getHomeActivity().hideCameraButton();
                    getHomeActivity().showBackButton();
                }
            } else {
                getHomeActivity().hideBackButton();
                getHomeActivity().showCameraButton();
            }
        }
    }

    /**
     * On phones, leaving restores the camera button and hides back, since the overlays here are
     * not visible.
     */
    @Override
    public void onPause() {
        super.onPause();

        pauseMedia();

        if (getHomeActivity() != null && !RMApplication.isTablet) {
            getHomeActivity().showCameraButton();
            getHomeActivity().hideBackButton();
        }
    }

    /**
     * Unregisters the back-stack listener added in onViewCreated so it stops firing after the view
     * is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (backStackListener != null) {
            getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        }
        MLog.d(logTag, "onDestroyView");
    }

    /**
     * Accumulated dy since the last video check or direction change; see the scroll listener in
     * onViewCreated.
     */
    private int scrollOffset;
    private int scrollThreshold;

    /**
     * With fewer than 3 cells in the adapter, the update is always forced. A forced update
     * replaces the list. Otherwise, if the grid is at the top, the new list is merged in and the
     * popup is shown. If not, only the popup is shown and the adapter keeps its old list until a
     * popup tap or an auto-update. For example, 20 shown and 23 filtered gives newCells 3.
     */
    public void notifyGrid(boolean forceUpdate) {
        if (!isAdded()) return;

        List<GridCell> filteredCells = getFilteredCells();

        // The no-data image shows only when the filtered list is empty; because of the fallback
        // this happens only when the activity itself has no cells.
        noDataBackground.setVisibility(filteredCells.size() > 0 ? View.GONE : View.VISIBLE);

        forceUpdate = forceUpdate || getAdapterCells().size() < 3;
        int newCells = filteredCells.size() - getAdapterCells().size();
        MLog.d(logTag, "notifyGrid autoUpdate=" + forceUpdate + " newCount=" + newCells);
        if (getHomeActivity() != null && filteredCells.size() > 0) {
            showGridContent();
        }
        if (forceUpdate) {
            updateGrid();
        } else {
            if (isGridAtTop()) {
                updateGridSeamlessly();
                showNewItemsPopup(newCells);
            } else {
                showNewItemsPopup(newCells);
            }
        }
        // Runs on every path, so any progress cell from a load-more request is removed and the
        // adapter is marked loaded again.
        finishGridLoad();
    }

    public void notifyGridCell(int index) {
        if(isAdded()) {
            gridAdapter.notifyItemChanged(index);
        }
    }

    /**
     * Does nothing for zero or negative counts. With a tag, it shows only if one of the last
     * newCells entries of the filtered list has that tag. For example, 23 cells and 3 new means
     * indices 20..22 are checked. One new cell uses the singular text, except when the first fully
     * visible position is 1.
     */
    private void showNewItemsPopup(int newCells) {
        if (newCells <= 0) {
            return;
        }
        if(currentTag != null) {
            List<GridCell> filteredCells = getFilteredCells();
            boolean showPopup = false;
            for (int i = filteredCells.size() - newCells; i < filteredCells.size(); i++) {
                GridCell filteredCell = filteredCells.get(i);
                List<String> tags = AppSettings.getElementTags(filteredCell.getElement());
                for (String tag : tags) {
                    if(currentTag.equalsIgnoreCase(tag)){
                        showPopup = true;
                    }
                }
            }
            if (!showPopup) {
                return;
            }
        }
        newItemsPopup.setText(newCells == 1 ? R.string.new_item : R.string.new_items);
        if (gridLayoutManager.findFirstCompletelyVisibleItemPosition() == 1 && newCells == 1) {
            newItemsPopup.setText(R.string.new_items);
        }

        newItemsPopup.animate().translationY(0);
    }

    private void hideNewItemsPopup() {
        newItemsPopup.animate().translationY(-2 * getResources().getDimensionPixelSize(R.dimen.new_items_h));
    }

    private void finishGridLoad() {
        gridAdapter.removeProgressCell();
        gridAdapter.setLoaded();
    }

    /**
     * True only when the grid has items, position 0 is the first visible one, and that child's Y
     * is not negative.
     */
    private boolean isGridAtTop() {
        return gridLayoutManager.getItemCount() > 0 && gridLayoutManager.findFirstVisibleItemPosition() == 0 &&
                gridLayoutManager.getChildAt(0).getY() >= 0;
    }

    private void updateGrid() {
        MLog.d(logTag, "updateGrid");
        gridAdapter.setGridCells(getFilteredCells());
    }

    private void updateGridSeamlessly() {
        MLog.d(logTag, "updateGridSeamlessly");
        List<GridCell> gridCells = getFilteredCells();
        View view = gridLayoutManager.getChildAt(0);
        // Pixel distance of the first child below the top padding. It is negative when the child
        // is partly scrolled off, and 0 when there is no child.
        int topOffset = view != null ? view.getTop() - gridLayoutManager.getPaddingTop() : 0;
        // The first visible child's position plus the number of cells added since the last swap.
        // New cells enter at the top, so that child moves to this index. Example: child at 5, 20
        // shown and 23 filtered gives index 8, and position 8 is pinned at the old offset.
        int index = (view != null ? gridLayoutManager.getPosition(view) : 0) + gridCells.size() - gridLayoutManager.getItemCount();
        gridAdapter.setGridCells(gridCells);
        gridLayoutManager.scrollToPositionWithOffset(index, topOffset);
    }

    public void update(GridCell cell) {
        if (!isAdded()) return;

        gridAdapter.updateGridCell(cell);
    }

    public void update(Event event, Element element) {
        if (!isAdded()) return;
        gridAdapter.updateElement(event, element);
    }

    /**
     * Jumps without animation, unlike the popup tap, which scrolls smoothly.
     */
    public void scrollToTop() {
        gridLayoutManager.scrollToPosition(0);
    }

    /**
     * Skipped when detached or before the adapter exists; the adapter decides which element to
     * show.
     */
    public void showNextDetailElementForTablet(int position) {
        if (!isAdded() || gridAdapter == null) return;
        gridAdapter.showNextDetailElementForTablet(position);
    }

    /**
     * Id of the element last passed to showElement. It is also set for videos and GTL elements,
     * which open no detail screen.
     */
    private long activeElementId;

    public long getActiveElementId() {
        return activeElementId;
    }

    /**
     * Progress and empty text are set to GONE, not INVISIBLE, so the grid takes their space.
     */
    private void showGridContent() {
        hideView(progressBar);
        hideView(emptyText);
        showView(gridView);
    }

    private LiveFragment weGoLiveFragment;

    /**
     * Needs a current event. The event is unsubscribed here and handed to a new live view. When
     * that view finishes, the bar hides and tablets reopen the last grid element. On tablets the
     * view replaces the detail screen in the detail container; on phones it is added on top in the
     * overlay container.
     */
    private void showWeGoLive() {
        if(liveEvent == null){
            return;
        }
        MLog.d(logTag, "showWeGoLiveFragment. Stream name: ");

        // removeWeGoLiveFragment subscribes and registers the callback again, pairing with this
        // step.
        unsubscribeEvent(liveEvent);

        weGoLiveFragment = new LiveFragment();
        weGoLiveFragment.setEvent(liveEvent);
        weGoLiveFragment.setOnEventFinishListener(new LiveFragment.OnEventFinishListener() {
            @Override
            public void onFinish() {
                liveActive = false;
                setLiveBarVisible(liveName, liveActive);
                if (RMApplication.isTablet) {
                    showLastElement();
                }
            }
        });

        if (RMApplication.isTablet) {
            closeDetailFragment();
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.detail_container, weGoLiveFragment, SimpleWebViewFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        } else {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .add(R.id.ssto_fragment_container, weGoLiveFragment)
                    .commitAllowingStateLoss();
        }
        updateNavigationButtons();
    }

    /**
     * Always false on tablets, where the live view sits in the detail pane and needs no back
     * button.
     */
    public boolean isWeGoLiveFragmentOpen() {
        return weGoLiveFragment != null && !RMApplication.isTablet;
    }

    /**
     * Removes the live view if present and clears the field. When the discover screen exists, the
     * adapter is asked to show the detail for position 0. Any current event is then subscribed
     * again and given a new callback.
     */
    public void removeWeGoLiveFragment() {
        MLog.d(logTag, "removeWeGoLiveFragment");
        if (weGoLiveFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .remove(weGoLiveFragment)
                    .commitAllowingStateLoss();
            weGoLiveFragment = null;
            if (discoverFragment != null) {
                showNextDetailElementForTablet(0);
            }
        }

        if (liveEvent != null) {
            subscribeEvent(liveEvent);
            registerEventCallback(liveEvent, liveName);
        }
    }

    /**
     * Ignores null. The subscription and callback are set up on the UI thread, and are skipped
     * entirely when the fragment is detached.
     */
    private void startLiveEvent(final Event e) {
        if (e == null) {
            return;
        }
        liveName = LViSBridge.getLiveName(e).replace("\"", "");

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    subscribeEvent(e);
                    registerEventCallback(e, liveName);
                }
            });
        }
    }

    /**
     * Showing sets the text, makes the bar visible, and starts its animation; hiding only sets the
     * bar to GONE.
     */
    private void setLiveBarVisible(String eventName, boolean visible) {
        if (visible) {
            weGoLiveBar.setMainText(eventName);
            weGoLiveBar.setVisibility(View.VISIBLE);
            weGoLiveBar.startAnimation();

        } else {
            weGoLiveBar.setVisibility(View.GONE);
        }
    }

    /**
     * The subscription result is only logged; failure leaves the bar state unchanged.
     */
    private void subscribeEvent(final Event e) {
        Log.i(logTag, "subscribe event=" + e.getName());
        LViS.getInstance().subscribe(e, new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                Log.i(logTag, "subscribe event=" + e.getName() + " onSuccess");
            }

            @Override
            public void onFailed(String s) {
                Log.i(logTag, "subscribe event=" + e.getName() + " onFailed error=" + s);
            }
        });
    }

    /**
     * Unsubscribes both through the LViS instance and on the event itself. A null event is
     * ignored.
     */
    private void unsubscribeEvent(Event e) {
        if (e != null) {
            LViS.getInstance().unsubscribe(e);
            e.unsubscribe();
        }
    }

    /**
     * Only state changes have an effect; the element callbacks are empty. FINISHED clears
     * liveEvent. The bar is visible only for ACTIVE and hidden for every other state, and it is
     * updated on the UI thread only while the fragment is attached.
     */
    private void registerEventCallback(final Event e, final String eventName) {
        Log.i(logTag, "listen event=" + e.getName());
        e.registerCallback(new Event.Callback() {
            @Override
            public void onUpdated() {
                if (isAdded()){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(logTag, "onUpdated. state: " + e.getState());
                            switch(e.getState()) {
                                case UPCOMING:
                                    break;
                            }
                        }
                    });
                }
            }

            @Override
            public void onElementPublished(Element element) {

            }

            @Override
            public void onElementUpdated(Element element) {

            }

            @Override
            public void onElementRevoked(Element element) {

            }

            @Override
            public void onStateChanged(final Event.State state) {
                Log.i(logTag, "listen event=" + e.getName() + " onStateChanged state=" + state);

                switch(state) {
                    case FINISHED:
                        liveEvent = null;
                        break;
                }

                final boolean active = state.equals(Event.State.ACTIVE);
                liveActive = active;

                if (isAdded() && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setLiveBarVisible(eventName, active);
                        }
                    });
                }
            }
        });
    }

    /**
     * Stores the event before starting it, so showWeGoLive and removeWeGoLiveFragment can see it.
     * A null event is stored and starts nothing.
     */
    public void setLiveEvent(Event liveEvent) {
        this.liveEvent = liveEvent;
        startLiveEvent(liveEvent);
    }

    /**
     * Calls setVisibility only when the visibility actually changes.
     */
    private void showView(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    private boolean isViewVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * The last cell passed to showElement; showLastElement reopens it after a live view finishes
     * on tablets.
     */
    private GridCell lastCell;

    public void showLastElement() {
        if (lastCell != null) {
            showElement(lastCell);
        }
    }


    /**
     * Records the cell and id, then logs the view. Video opens an external player and GTL opens
     * the web overlay; neither touches detailFragment. Any other element is matched by type in the
     * order written, the first match wins, and a new detail screen is opened.
     */
    public void showElement(GridCell gridCell) {
        this.lastCell = gridCell;
        activeElementId = gridCell.getElement().getId();
        trackElementView(gridCell.getElement());

        if (LViSBridge.isVideoElement(gridCell.getElement())) {
            // The flag read is "no ads", so ads are enabled when it is false.
            boolean adsEnabled = !LViSBridge.Parser.getDataVideoNoads(gridCell.getElement());
            boolean is360Video = LViSBridge.Parser.getDataVideo360(gridCell.getElement());
            VideoHelper.openExternalVideoPlayer(
                            getActivity(),
                            LViSBridge.Parser.getDataVideoUrl(gridCell.getElement()),
                            adsEnabled,
                            is360Video);
            return;
        } else if (LViSBridge.isGTLElement(gridCell.getElement())) {
            showGTLFragment(LViSBridge.Parser.getGTLUrl(gridCell.getElement()));
            return;
        } else {
            if (LViSBridge.isGalleryElement(gridCell.getElement())) {
                detailFragment = new GalleryFragment();
            } else if (LViSBridge.isArticleElement(gridCell.getElement())) {
                detailFragment = new ArticleFragment();
            } else if (LViSBridge.isSwiperElement(gridCell.getElement())) {
                detailFragment = new SwiperFragment();
            } else if (LViSBridge.isRankingPollElement(gridCell.getElement())) {
                detailFragment = new RankingPollFragment();
            } else if (LViSBridge.isSwingometerElement(gridCell.getElement())) {
                detailFragment = new SwingometerFragment();
            } else if (LViSBridge.isRaterElement(gridCell.getElement())) {
                detailFragment = new RaterFragment();
            } else if (LViSBridge.isRater2Element(gridCell.getElement())) {
                detailFragment = new Rater2Fragment();
            } else if (LViSBridge.isQuizElement(gridCell.getElement())) {
                detailFragment = new QuizFragment();
            } else if (LViSBridge.isAuditionGameElement(gridCell.getElement())) {
                detailFragment = new AuditionGameFragment();
            } else if (LViSBridge.isPollElement(gridCell.getElement())) {
                detailFragment = new PollFragment();
            } else if (LViSBridge.isPredictionElement(gridCell.getElement())) {
                detailFragment = new PredictionFragment();
            } else if (LViSBridge.isMultiQuestionQuiz(gridCell.getElement())) {
                detailFragment = new MultiQuizFragment();
            } else {
                // When no type matches, nothing opens and detailFragment keeps the open one.
                return;
            }

            if (detailFragment != null) {
                // Options come from the host activity, so this path needs the fragment to be
                // attached.
                detailFragment.setAppSpecificOptions(getHomeActivity().getAppSpecificOptions());
                openDetailFragment(detailFragment, gridCell);
            }
        }
    }

    /**
     * Returns primary unless it is null or empty. For example, ("", "Title") gives "Title".
     */
    private String firstNonEmpty(String primary, String def) {
        return !TextUtils.isEmpty(primary) ? primary : def;
    }

    /**
     * Only article, gallery and video views are logged. The label is the short title when present,
     * otherwise the data title.
     */
    private void trackElementView(Element element) {
        if (LViSBridge.isArticleElement(element)) {
            String title = firstNonEmpty(LViSBridge.Parser.getShortTitle(element),
                    LViSBridge.Parser.getDataTitleText(element));
            RMApplication.globalTracker.trackEvent(GATracker.Category.ARTICLE, GATracker.Action.VIEW, title);
        } else if (LViSBridge.isGalleryElement(element)) {
            String title = firstNonEmpty(LViSBridge.Parser.getShortTitle(element),
                    LViSBridge.Parser.getDataTitleText(element));
            RMApplication.globalTracker.trackEvent(GATracker.Category.GALLERY, GATracker.Action.VIEW, title);
        } else if (LViSBridge.isVideoElement(element)) {
            String title = firstNonEmpty(LViSBridge.Parser.getShortTitle(element),
                    LViSBridge.Parser.getDataTitleText(element));
            RMApplication.globalTracker.trackEvent(GATracker.Category.VIDEO, GATracker.Action.VIEW, title);
        }
    }

    /**
     * Tablets replace the detail pane with a fade. Phones add the screen over the grid root with a
     * slide and switch to a back button, so the grid stays underneath. Reactions are drawn into
     * the emoji row while the bar is kept hidden. The top bar is then shown.
     */
    private void openDetailFragment(BaseReactFragment fragment, GridCell gridCell) {
        fragment.setData(gridCell.getEvent(), gridCell.getElement(), false,
                RMApplication.isTablet, PointsHelper.isElementHasPoints(gridCell.getElement()));

        int enterAnim = !RMApplication.isTablet ? R.anim.slide_in_right : android.R.anim.fade_in;
        int exitAnim = !RMApplication.isTablet ? R.anim.slide_out_left : android.R.anim.fade_out;
        if (RMApplication.isTablet) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(enterAnim, exitAnim)
                    .replace(R.id.detail_container, fragment)
                    .commit();
        } else {
            if (getHomeActivity() != null) {
                getHomeActivity().hideCameraButton();
                getHomeActivity().showBackButton();
            }
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(enterAnim, exitAnim)
                    .add(R.id.grid_root_layout, fragment)
                    .commit();
        }
        detailOpen = true;

        JSONObject reactions = ContentTracker.getReactionsResults(gridCell.getEvent(), gridCell.getElement());
        ReactionsHelper.renderReactions(getActivity(), emojisLayout.findViewById(R.id.emojies_inner_layout), reactions, gridCell, true);
        emojisLayout.setVisibility(View.GONE);

        showUp();
    }

    /**
     * Reactions are looked up for the open detail screen's event and element, but drawn with the
     * given cell.
     */
    public void updateDetailFragment(GridCell gridCell) {
        if (detailFragment != null && emojisLayout != null) {
            JSONObject reactions = ContentTracker.getReactionsResults(detailFragment.getEvent(), detailFragment.getElement());
            ReactionsHelper.renderReactions(getActivity(), emojisLayout.findViewById(R.id.emojies_inner_layout), reactions, gridCell, true);
        }
    }

    /**
     * Removes every BaseReactFragment child, not only detailFragment, so stacked phone detail
     * screens all close. Then it resets the flag, the buttons and the emoji bar.
     */
    public void closeDetailFragment() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (f != null && f instanceof BaseReactFragment) {
                    getChildFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
                }
            }
        }
        detailOpen = false;
        if (!RMApplication.isTablet && getHomeActivity() != null) {
            getHomeActivity().showCameraButton();
            getHomeActivity().hideBackButton();
        }
        detailFragment = null;
        emojisLayout.setVisibility(View.GONE);
    }

    public BaseReactFragment getDetailFragment() {
        return detailFragment;
    }

    private HomeActivity getHomeActivity() {
        return (HomeActivity) getActivity();
    }

    /**
     * Shares its container with the SSTO overlay and the phone live view; replace removes whatever
     * fragment is in that container.
     */
    public void showGTLFragment(String gtlUrl) {
        MLog.d(logTag, "showGTLFragment url: " + gtlUrl);
        gtlFragment = AdvancedWebviewFragment.newInstance(gtlUrl, false, true);
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.ssto_fragment_container, gtlFragment, AdvancedWebviewFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    public void removeGTLFragment() {
        MLog.d(logTag, "removeGTLFragment");
        if (gtlFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .remove(gtlFragment)
                    .commitAllowingStateLoss();
            gtlFragment = null;
        }
    }

    public boolean isGTLFragmentOpen() {
        return gtlFragment != null;
    }

    /**
     * Returns the web view's back result when one is open, and false when none is.
     */
    public boolean isGTLFragmentCanGoBack() {
        if (gtlFragment != null) {
            return gtlFragment.handleBack();
        }
        return false;
    }

    /**
     * The react bridge, if set, is told before the overlay opens. The overlay's close observer
     * calls removeSSTOFragment, so closing from inside the page removes it.
     */
    public void showSSTOFragment(Element element) {
        if (RMApplication.reactBridge != null) {
            RMApplication.reactBridge.sendSSTOWillShow();
        }
        String sstoUrl = LViSBridge.Parser.getSSTOUrl(element);
        MLog.d(logTag, "showSSTOFragment url=" + sstoUrl);
        sstoFragment = AdvancedWebviewFragment.newInstance(sstoUrl, false, false);
        sstoFragment.setCloseObserver(new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                removeSSTOFragment();
            }
        });
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.ssto_fragment_container, sstoFragment, AdvancedWebviewFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    public void removeSSTOFragment() {
        MLog.d(logTag, "removeSSTOFragment");
        if (sstoFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .remove(sstoFragment)
                    .commitAllowingStateLoss();
            // The observer is detached before the reference is dropped, so a late close signal
            // does not call back here.
            sstoFragment.setCloseObserver(null);
            sstoFragment = null;
        }
    }

    public boolean isSSTOFragmentOpen() {
        return sstoFragment != null;
    }

    /**
     * Builds a new sheet each time; replace swaps out any one already in the container.
     */
    public void showFilterFragment() {
        filterFragment = new FilterFragment();
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_up, R.anim.slide_down)
                .replace(R.id.filter_fragment_container, filterFragment, FilterFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Returns true only when a sheet was removed, so a caller can treat back as handled.
     */
    public boolean removeFilterFragment() {
        if (filterFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_up, R.anim.slide_down)
                    .remove(filterFragment)
                    .commitAllowingStateLoss();
            filterFragment = null;
            return true;
        }
        return false;
    }

    public boolean isFilterOpen() {
        return filterFragment != null;
    }

    //
    // scroll hiding
    //

    private int scrollDelta = 0;
    /**
     * Whether the top bar is currently shown; showDown and showUp follow its changes.
     */
    private boolean headerShown = true;
    private double lastScrollY = 0;

    /**
     * scrollY is the grid's running scroll position. Movement is the change since the previous
     * call.
     */
    public void onScrolledVertically(double scrollY) {
        // Movement is added only in the direction that would flip the header: down while shown, up
        // while hidden. The threshold test runs before this call's movement is added, so the flip
        // happens one call later. For example, diffs 4, 4 and 6 build a total of 14, and the next
        // call hides the bar. Each addition goes through int, so 0 + 4.7 stores 4.
        double diff = scrollY - lastScrollY;
        lastScrollY = scrollY;

        if (scrollDelta > 10 && headerShown) {
            showDown();
            headerShown = false;
            scrollDelta = 0;
        } else if (scrollDelta < -10 && !headerShown) {
            showUp();
            headerShown = true;
            scrollDelta = 0;
        }

        if (headerShown) {
            if (diff > 0) {
                scrollDelta += diff;
            }
        } else {
            if (diff < 0) {
                scrollDelta += diff;
            }
        }
    }

    public void changeEmojisVisibility(boolean shown) {
    }

    /**
     * Hides the activity's top bar; does nothing while detached.
     */
    public void showDown() {
        if (getHomeActivity() != null) {
            getHomeActivity().hideTopBar();
        }
    }

    /**
     * Shows the activity's top bar; also called whenever a detail screen opens.
     */
    public void showUp() {
        if (getHomeActivity() != null) {
            getHomeActivity().showTopBar();
        }
    }

    /**
     * Sets the loaded image as the view's background, but only while the fragment is attached. A
     * failed load is only logged.
     */
    final class BackgroundTarget implements Target {
        private View backgroundView;
        BackgroundTarget(View v) {
            backgroundView = v;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (!isAdded()) {
                return;
            }
            // Uses the fragment's resources so the drawable is scaled for the screen density.
            Drawable drawable = new BitmapDrawable(getResources(), bitmap);
            backgroundView.setBackground(drawable);
            Log.e(this.getClass().getSimpleName(), "Bitmap loaded: " + from.name());
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Log.e(this.getClass().getSimpleName(), "Bitmap Failed...");
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            Log.e(this.getClass().getSimpleName(), "Bitmap Preparing Load...");
        }
    }
}
