/*
 * Feeds a RecyclerView grid and renders each cell according to the kind of element it wraps:
 * video, article, gallery, poll, quiz, Instagram or tweet post, and several promo and advert
 * formats. setGridCells and the update methods fill the list. getItemViewType then picks one of
 * three holders: a content cell, a trailing spinner marked by a null entry, or a web view for ad
 * scrollers on phones. onBindViewHolder resets a recycled holder and then runs a chain of type
 * checks to fill it. A scroll listener asks the host for the next page near the end and for a
 * refresh when the list is pulled back to the top; the host must call setLoaded after each page
 * before another page request can fire. On tablets the first ordinary cell is opened
 * automatically, and a content cache observer rebinds the grid when elements near the screen
 * change.
 */
package co.evrato.fancompanion.ui.navigation.latest;

import android.app.Activity;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.evrato.fancompanion.GATracker;
import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.fancompanion.lvis.ContentTracker;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.fancompanion.model.Promo;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.util.ReactionsHelper;
import co.evrato.mercury.MLog;
import co.evrato.mercury.tools.DateTimeTools;
import co.evrato.mercury.tools.DeviceTools;
import co.evrato.mercury.tools.DigitTools;
import co.evrato.mercury.tools.HtmlTools;
import co.evrato.mercury.tools.InstagramTools;
import co.evrato.mercury.tools.TweetTools;
import co.evrato.mercury.tools.UrlTools;
import co.evrato.mercury.videoplayer.grid.GridVideoPlayerView;
import co.evrato.mercury.views.DynamicHeightRelativeLayout;
import co.evrato.mercury.views.LinkedTextView;
import co.evrato.mercury.views.SimpleAspectRatioImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.TweetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.Prediction;
import uk.co.evrato.lvis.model.elements.RegularPoll;
import uk.co.evrato.lvis.model.elements.SwingPoll;
import uk.co.evrato.lvis.model.elements.base.Diametric;
import uk.co.evrato.lvis.model.elements.base.Element;
import uk.co.evrato.lvis.model.elements.base.Quiz;

public class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Fired by the scroll check when four or fewer items lie past the last visible one. It fires
     * once per page, until setLoaded clears the loading gate.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Fired on an upward scroll while the first item is more than three quarters on screen.
     * Nothing gates it, so it can fire on several consecutive scroll events.
     */
    public interface OnAutoUpdateListener {
        void onAutoUpdate();
    }

    /**
     * Receives the cell whose detail should open. The tablet auto-selection also calls it, with no
     * tap involved.
     */
    public interface OnItemClickListener {
        void onElementClick(GridCell gridCell);
    }

    private static final String logTag = "GridAdapter";

    /**
     * Static, so every adapter instance shares it. Each tweet video post first cancels everything
     * pending on this handler, so within the 220 ms delay only the most recently queued tweet
     * video actually loads.
     */
    private static Handler videoHandler = new Handler();
    /**
     * Works the same way as videoHandler, but for tweet images.
     */
    private static Handler imageHandler = new Handler();

    private Activity activity;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private OnItemClickListener itemClickListener;
    private OnLoadMoreListener loadMoreListener;
    private OnAutoUpdateListener autoUpdateListener;

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder; the two methods
     * must agree.
     */
    private final int cellViewType = 0;
    private final int progressViewType = 1;
    private final int webViewViewType = 2;
    /**
     * The adapter's own backing list. A null entry stands for the trailing progress spinner, so
     * any reader must null-check an entry before calling getElement.
     */
    private List<GridCell> gridCells = new ArrayList<>();

    private int darkGreenColor;
    private int pinkColor;
    private int purpleColor;
    private int lightGreenColor;

    private int dataGradientStartColor;
    private int dataGradientEndColor;

    private int elementGradientStartColor;
    private int elementGradientEndColor;

    private String elementTypeFont;
    private String elementDateFont;
    private String elementTitleFont;

    private String tweetFullNameFont;

    private String tweetScreenNameFont;

    private String tweetTextFont;
    private String instagramTagFont;
    private String instagramAuthorFont;

    private String contentWarningFont;

    /**
     * Read once from the app settings when the adapter is built.
     */
    private String defaultContestantGridLabel;
    private String defaultContestantIcon;

    /**
     * Only checkLoadMore writes these, as a snapshot of the layout manager taken on each check.
     */
    private int lastVisiblePosition;
    private int itemCount;
    /**
     * True from the moment a page request is sent until setLoaded runs. It stops the many scroll
     * events near the end from requesting the same page again.
     */
    private boolean isLoadingMore;

    /**
     * Together with canAutoSelectForTablet, this gates the tablet auto-selection. resetAutoSelect
     * restores both flags so a later bind can select again.
     */
    private boolean autoSelectDone;
    private boolean canAutoSelectForTablet = true;

    /**
     * The RecyclerView must already carry a GridLayoutManager, or the cast below fails. The
     * constructor registers the scroll listener, resolves colours, settings and fonts, and
     * installs cacheObserver as ContentTracker's static observer. That assignment replaces any
     * observer an earlier adapter installed, so only the newest adapter reacts to cache changes.
     */
    public GridAdapter(Activity activity, RecyclerView recyclerView,
                       OnLoadMoreListener loadMoreListener,
                       OnAutoUpdateListener autoUpdateListener,
                       OnItemClickListener itemClickListener) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.itemClickListener = itemClickListener;
        this.loadMoreListener = loadMoreListener;
        this.autoUpdateListener = autoUpdateListener;

        layoutManager = (GridLayoutManager) this.recyclerView.getLayoutManager();

        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                checkLoadMore();
                checkAutoUpdate(dy);
            }
        });

        darkGreenColor = ContextCompat.getColor(this.activity, R.color.colorDarkGreen);

        pinkColor = ContextCompat.getColor(this.activity, R.color.colorPink);

        purpleColor = ContextCompat.getColor(this.activity, R.color.colorPurple);

        lightGreenColor = ContextCompat.getColor(this.activity, R.color.colorLightGreen);

        defaultContestantGridLabel = AppSettings.getString("default_contestant_grid_label");
        defaultContestantIcon = AppSettings.getString("default_contestant_icon");

        // cacheObserver is a field initializer, and field initializers run before the constructor
        // body, so it is already set here.
        ContentTracker.cacheObserver = cacheObserver;

        initGridCellColors();

        initFonts();
    }

    /**
     * Resolved once per adapter from colour resources.
     */
    private void initGridCellColors() {
        dataGradientStartColor = ContextCompat.getColor(activity, R.color.colorGridCellTypeDataGradientStart);
        dataGradientEndColor = ContextCompat.getColor(activity, R.color.colorGridCellTypeDataGradientEnd);

        elementGradientStartColor = ContextCompat.getColor(activity, R.color.colorGridCellTypeElementGradientStart);
        elementGradientEndColor = ContextCompat.getColor(activity, R.color.colorGridCellTypeElementGradientEnd);
    }

    /**
     * Font names are read from string resources once, when the adapter is built.
     */
    private void initFonts() {
        elementTypeFont = activity.getString(R.string.fontGridElementType);
        elementDateFont = activity.getString(R.string.fontGridElementDate);
        elementTitleFont = activity.getString(R.string.fontGridElementTitle);

        tweetFullNameFont = activity.getString(R.string.fontGridTweetFullName);
        tweetScreenNameFont = activity.getString(R.string.fontGridTweetScreenName);
        tweetTextFont = activity.getString(R.string.fontGridTweetText);

        instagramTagFont = activity.getString(R.string.fontGridInstagramTag);
        instagramAuthorFont = activity.getString(R.string.fontGridInstagramAuthor);

        contentWarningFont = activity.getString(R.string.fontGridContentWarning);
    }

    /**
     * For example, with 20 items and the last visible position 15, 20 <= 20 holds and the next
     * page is requested. With the last visible position 14, 20 <= 19 fails. The gate is set even
     * when no listener exists.
     */
    private void checkLoadMore() {
        itemCount = layoutManager.getItemCount();
        lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        if (!isLoadingMore && itemCount <= lastVisiblePosition + 5) {
            if (loadMoreListener != null)
                loadMoreListener.onLoadMore();
            isLoadingMore = true;
        }
    }

    /**
     * dy below zero means the content is moving back toward the top. Example: with a first child
     * 400 px tall at y -80, 80 < 100 and the refresh fires; at y -120 it does not. An empty layout
     * never fires.
     */
    private void checkAutoUpdate(int dy) {
        if (layoutManager.getChildCount() > 0 && layoutManager.findFirstVisibleItemPosition() == 0 && dy < 0 && Math.abs(layoutManager.getChildAt(0).getY()) < layoutManager.getChildAt(0).getHeight() / 4f) {
            autoUpdateListener.onAutoUpdate();
        }
    }

    /**
     * The host calls this once a page has been appended. Clearing the gate and checking again at
     * once requests another page straight away if the new items still leave the end within the
     * threshold, without waiting for the next scroll.
     */
    public void setLoaded() {
        isLoadingMore = false;
        checkLoadMore();
    }

    /**
     * Copies the caller's entries into the adapter's own list, so later changes to the caller's
     * list do not show up here. Every holder is then rebound, and any spinner entry disappears
     * unless the new list carries one.
     */
    public void setGridCells(List<GridCell> gridCells) {
        this.gridCells.clear();
        this.gridCells.addAll(gridCells);
        notifyDataSetChanged();
    }

    /**
     * Looks the cell up with a Rectangle probe, so a match depends on GridCell.equals accepting
     * that probe. The matched cell keeps its own type, so a Hero stays a Hero with the new event
     * and element. Only that position is rebound, and no match leaves the list untouched.
     */
    @SuppressWarnings("unused")
    public void updateElement(Event event, Element element) {
        int position = gridCells.indexOf(new GridCell(GridCell.Type.Rectangle, event, element));
        if (position >= 0) {
            GridCell gridCell = gridCells.get(position);
            gridCells.set(position, new GridCell(gridCell.getType(), event, element));
            notifyItemChanged(position);
        }
    }

    /**
     * Replaces the entry equal to gridCell and rebinds that one position. A cell that is not in
     * the list is ignored.
     */
    public void updateGridCell(GridCell gridCell) {
        int position = gridCells.indexOf(gridCell);
        if (position >= 0) {
            gridCells.set(position, gridCell);
            notifyItemChanged(position);
        }
    }

    /**
     * Appends the null marker that getItemViewType maps to the spinner holder. Pair each call with
     * removeProgressCell.
     */
    public void addProgressCell() {
        gridCells.add(null);
        notifyItemInserted(gridCells.size() - 1);
    }

    /**
     * Removes the last entry only when it is the null marker and the list holds at least two
     * entries. After the removal, gridCells.size() equals the old last index, which is the
     * position reported as removed.
     */
    public void removeProgressCell() {
        if (gridCells.size() - 1 > 0
                && gridCells.get(gridCells.size() - 1) == null) {
            gridCells.remove(gridCells.size() - 1);
            notifyItemRemoved(gridCells.size());
        }
    }

    /**
     * Returns the live list, not a copy. A caller that changes it must notify the adapter itself.
     */
    public List<GridCell> getGridCells() {
        return gridCells;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == cellViewType) {
            View itemView = inflater.inflate(R.layout.view_grid_cell, parent, false);
            return new CellViewHolder(itemView);
        } else if (viewType == progressViewType) {
            View itemView = inflater.inflate(R.layout.view_grid_progress, parent, false);
            return new ProgressViewHolder(itemView);
        } else if (viewType == webViewViewType) {
            View itemView = inflater.inflate(R.layout.view_grid_webview, parent, false);
            return new WebViewViewHolder(itemView);
        }
        return null;
    }

    /**
     * Uses the short title when it is non-empty. A null or empty short title falls back to the
     * full title, and either is URL-decoded before display.
     */
    private void setTitleText(TextView title, String shortTitle, String fullTitle) {
        if(!TextUtils.isEmpty(shortTitle)){
            title.setText(HtmlTools.decodeUrl(shortTitle));
        } else {
            title.setText(HtmlTools.decodeUrl(fullTitle));
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof CellViewHolder) {

            final CellViewHolder cellHolder = (CellViewHolder) holder;

            // Never null here, because getItemViewType sends null entries to the progress holder.
            final GridCell gridCell = gridCells.get(position);

            boolean isLast = position == gridCells.size() - 1;

            int bottomMargin = isLast ? (int) DeviceTools.dpToPx(0f) : 0;

            // Hero cells use ratio 1 for both image and player; other cells use 0.5625, a 9:16
            // height-to-width ratio. A 320 px wide rectangle therefore gets a 180 px tall image.
            float playerHeight = gridCell.getType() == GridCell.Type.Hero ? 1f : .5625f;

            ((SimpleAspectRatioImageView) cellHolder.image).setAspectRatio(playerHeight);
            cellHolder.playerView.getVideoSurfaceView().setAspectRatio(playerHeight);
            ((GridLayoutManager.LayoutParams) cellHolder.itemView.getLayoutParams()).setMargins(0, 0, 0, bottomMargin);

            // Each type flag is computed once from the element. Several of them drive both the
            // shared layout below and the choice of branch.
            boolean isVideoElement = LViSBridge.isVideoElement(gridCell.getElement());
            boolean isInstagramElement = LViSBridge.isInstagramElement(gridCell.getElement());
            boolean isShowTweetElement = LViSBridge.isShowTweetElement(gridCell.getElement());
            boolean isPromoTileElement = LViSBridge.isPromoTileElement(gridCell.getElement());
            boolean isMPUElement = LViSBridge.isMPUElement(gridCell.getElement());
            boolean isSSTOElement = LViSBridge.isSSTOElement(gridCell.getElement());
            boolean isAdScrollerElement = LViSBridge.isAdScrollerElement(gridCell.getElement());
            boolean isPromoElement = gridCell.getElement() instanceof Promo;
            boolean isGTLElement = LViSBridge.isGTLElement(gridCell.getElement());

            boolean elementHasGallery = LViSBridge.isGalleryElement(gridCell.getElement());
            boolean elementHasQuiz = LViSBridge.isMultiQuestionQuiz(gridCell.getElement());

            // An advertorial element, or a reactions set of -1, hides the reaction bar through
            // canShowEmojies.
            boolean dataAdvertorial = LViSBridge.Parser.getDataAdvertorial(gridCell.getElement());
            final int reactionsSet = LViSBridge.Parser.getReactionsSet(gridCell.getElement());

            // Hide views depending on element type
            cellHolder.videoWarningView.setVisibility(View.GONE);
            cellHolder.tweetView.setVisibility(View.GONE);
            cellHolder.playerView.setVisibility(View.GONE);

            // The date is always set, even for the cell kinds that hide the date view below.
            cellHolder.itemDate.setText(DateTimeTools.getFormattedDateXF_DR(gridCell.getElement().getPublishedAt()));

            cellHolder.tweetView.setVisibility(isShowTweetElement ? View.VISIBLE : View.GONE);

            cellHolder.tagLineLayout.setVisibility(isInstagramElement ? View.VISIBLE : View.GONE);

            // Starts hidden and becomes visible only for a regular poll, quiz, swing poll or
            // prediction whose state is Stopped.
            cellHolder.closeIconImageView.setVisibility(View.INVISIBLE);
            if(gridCell.getElement() instanceof RegularPoll && ((RegularPoll)gridCell.getElement()).getState().equals(RegularPoll.State.Stopped))
                cellHolder.closeIconImageView.setVisibility(View.VISIBLE);
            if(gridCell.getElement() instanceof Quiz && ((Quiz)gridCell.getElement()).getState().equals(Quiz.State.Stopped))
                cellHolder.closeIconImageView.setVisibility(View.VISIBLE);
            if(gridCell.getElement() instanceof SwingPoll && ((SwingPoll)gridCell.getElement()).getState().equals(Diametric.State.Stopped))
                cellHolder.closeIconImageView.setVisibility(View.VISIBLE);
            if(gridCell.getElement() instanceof Prediction && ((Prediction)gridCell.getElement()).getState().equals(Quiz.State.Stopped))
                cellHolder.closeIconImageView.setVisibility(View.VISIBLE);

            // Reset
            cellHolder.playerView.setVisibility(View.GONE);
            cellHolder.tweetPlayerView.setVisibility(View.GONE);
            cellHolder.tweetImage.setVisibility(View.GONE);

            // The player's tag carries the video URL set further down. Clearing it keeps a
            // recycled holder from holding the previous cell's URL. The item view's tag (video
            // info, post URL or tweet id) is cleared too, so a late post or tweet result no longer
            // matches a holder rebound to another cell.
            cellHolder.playerView.setTag(null);
            cellHolder.tweetPlayerView.setTag(null);
            holder.itemView.setTag(null);

            cellHolder.playerView.setVideoListener(null);

            // FIT_CENTER shows a whole Instagram picture inside the frame; every other cell crops
            // its image to fill.
            cellHolder.image.setScaleType(isInstagramElement ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);

            // The top padding is the Instagram header height plus 16 dp, so the media starts below
            // the header. The side padding uses the grid cell margin.
            if (isInstagramElement) {
                int paddingHorizontal = activity.getResources().getDimensionPixelSize(R.dimen.view_grid_cell_horizontal_margin);
                int paddingTop = activity.getResources().getDimensionPixelSize(R.dimen.view_insta_header_height) + (int) DeviceTools.dpToPx(16);
                int paddingBottom = (int) DeviceTools.dpToPx(16);
                cellHolder.videoLayout.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, paddingBottom);
                cellHolder.instagramHeader.setVisibility(View.VISIBLE);
            } else {
                cellHolder.videoLayout.setPadding(0, 0, 0, 0);
                cellHolder.instagramHeader.setVisibility(View.GONE);
            }

            // Ads, promos and social posts draw their own content. For them the title block, type
            // badge and date are hidden, and the player has no bottom gradient view.
            if (isGTLElement || isPromoTileElement || isMPUElement || isSSTOElement || isAdScrollerElement || isPromoElement || isInstagramElement || isShowTweetElement) {
                setTypeAndGradient(cellHolder, null, null);
                cellHolder.titleContainer.setVisibility(View.GONE);
                cellHolder.type.setVisibility(View.GONE);
                cellHolder.title.setVisibility(View.GONE);
                cellHolder.playerView.setBottomGradientView(null);
                cellHolder.itemDate.setVisibility(View.GONE);
            } else {
                cellHolder.titleContainer.setVisibility(View.VISIBLE);
                cellHolder.type.setVisibility(View.VISIBLE);
                cellHolder.title.setVisibility(View.VISIBLE);
                cellHolder.itemDate.setVisibility(View.VISIBLE);
            }
            

            cellHolder.image.setImageResource(R.drawable.cell_no_image);
            // Tweet and Instagram cells start with no poster image. The Instagram branch shows the
            // image again once it runs.
            cellHolder.image.setVisibility(isShowTweetElement || isInstagramElement ? View.GONE : View.VISIBLE);
            // False for MPU, SSTO, ad scroller and Promo cells, advertorial elements and a
            // reactions set of -1. Social cells collapse the bar with GONE. Other cells use
            // INVISIBLE, which keeps the bar's space in the layout.
            boolean canShowEmojies = !(isMPUElement || isSSTOElement || isAdScrollerElement || isPromoElement || dataAdvertorial || reactionsSet == -1);
            if (isInstagramElement || isShowTweetElement) {
                cellHolder.emojisView.setVisibility(canShowEmojies ? View.VISIBLE : View.GONE);
            } else {
                cellHolder.emojisView.setVisibility(canShowEmojies ? View.VISIBLE : View.INVISIBLE);
            }


            // Hero cells get fresh full-size player params with no layout rules, and tweet text
            // capped at three lines. Other cells reuse the existing params and add a centre rule
            // (Instagram) or a top rule, and their tweet text is unlimited.
            if (gridCell.getType() == GridCell.Type.Hero) {
                cellHolder.playerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                cellHolder.tweetText.setMaxLines(3);
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cellHolder.playerView.getLayoutParams();
                layoutParams.addRule(isInstagramElement ? RelativeLayout.CENTER_IN_PARENT : RelativeLayout.ALIGN_PARENT_TOP);
                cellHolder.playerView.setLayoutParams(layoutParams);
                cellHolder.tweetText.setMaxLines(Integer.MAX_VALUE);
            }

            // Branches that set no badge of their own show none.
            setTypeAndGradient(cellHolder, null, null);

            // The else-if chain below depends on its order: an element that matches several checks
            // takes the first branch. Videos win over everything else, and isQuizElement is tested
            // before the multi-question quiz flag.
            if (isVideoElement) { // VideoElement

                boolean data360 = LViSBridge.Parser.getDataVideo360(gridCell.getElement());
                boolean elementHasAutoplay = LViSBridge.Parser.getVideoAutoplay(gridCell.getElement());
                final boolean elementHasAdsEnabled = !LViSBridge.Parser.getDataVideoNoads(gridCell.getElement());
                final String videoURL = LViSBridge.Parser.getDataVideoUrl(gridCell.getElement());
                final String titleImage = LViSBridge.Parser.getDataTitleImage(gridCell.getElement());

                // loadImage falls back to the placeholder for an empty URL or a GIF.
                loadImage(cellHolder.image, titleImage);

                setTitleText(cellHolder.title, LViSBridge.Parser.getShortTitle(gridCell.getElement()),LViSBridge.Parser.getDataTitleText(gridCell.getElement()));

                setTypeAndGradient(cellHolder, R.drawable.ic_video_element_type, R.drawable.gradient_blue_to_purple);


                // Marks the cell viewed and opens its detail through the list entry at the bound
                // position. It then reads the Pair tag stored on the item view during this bind.
                // Autoplay cells log VIEW and CLICK under the autoplay category; the others log
                // only CLICK under video.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gridCell.view();
                        itemClickListener.onElementClick(gridCells.get(position));
                        Pair<Boolean, String> videoInfo = (Pair<Boolean, String>) view.getTag();
                        if(videoInfo!=null) {
                            if (videoInfo.first) {
                                RMApplication.globalTracker.trackEvent(GATracker.Category.AUTOPLAY_VIDEO, GATracker.Action.VIEW, videoInfo.second);

                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                }

                                RMApplication.globalTracker.trackEvent(GATracker.Category.AUTOPLAY_VIDEO, GATracker.Action.CLICK, videoInfo.second);
                            } else {
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                }
                                RMApplication.globalTracker.trackEvent(GATracker.Category.VIDEO, GATracker.Action.CLICK, videoInfo.second);
                            }
                        }
                    }
                });

                // The warning strip shows only when the element carries a non-empty warning title,
                // and it stays hidden from the reset above otherwise.
                String videoWarningMessage = LViSBridge.Parser.getVideoWarningTitle(gridCell.getElement());

                if(!TextUtils.isEmpty(videoWarningMessage)){
                    cellHolder.videoWarningView.setVisibility(View.VISIBLE);
                    cellHolder.videoWarning.setText(videoWarningMessage);
                }


                // Inline playback happens only when ads are off, autoplay is on and the video is
                // not 360. For example, noads true, autoplay true and 360 false gives true; any
                // video with ads enabled gets no inline player.
                boolean mute = !elementHasAdsEnabled && elementHasAutoplay && !data360;

                // Pairs the inline flag with the displayed title. The click handler reads this
                // pair back from the item view's tag.
                Pair<Boolean, String> videoInfo = new Pair<>(mute, cellHolder.title.getText().toString());

                holder.itemView.setTag(videoInfo);

                // The player's tag gets the video URL, and the poster image becomes its shutter
                // view. Without this block the player stays hidden from the reset above.
                if (mute) {
                    cellHolder.playerView.setVideoTitle(cellHolder.title.getText().toString());
                    cellHolder.playerView.setTag(videoURL);
                    cellHolder.playerView.setShutterView(cellHolder.image);
                    cellHolder.playerView.setVisibility(View.VISIBLE);
                }
                // Set for every video cell, inline or not. It reports mute toggles and the stop
                // progress to analytics.
                cellHolder.playerView.setVideoListener(new GridVideoPlayerView.VideoListener() {
                    @Override
                    public void onToggleMute(String title, boolean muted) {
                        RMApplication.globalTracker.trackEvent(GATracker.Category.AUTOPLAY_VIDEO, muted ? GATracker.Action.MUTE : GATracker.Action.UNMUTE, title);
                    }

                    @Override
                    public void onVideoStop(String title, long duration, float progress) {
                        Log.e(logTag, "onVideoStop - title: " + title);
                        Log.e(logTag, "onVideoStop - progress: " + progress);
                        RMApplication.globalTracker.trackEvent(GATracker.Category.AUTOPLAY_VIDEO, GATracker.Action.PLAY, title, duration);

                        String progressEvent = null;
                        if (progress > 0 && progress <= 25) {
                            progressEvent = GATracker.Action.VIDEO_25_PERCENT;
                        } else if (progress > 25 && progress <= 50) {
                            progressEvent = GATracker.Action.VIDEO_50_PERCENT;
                        } else if (progress > 50 && progress <= 75) {
                            progressEvent = GATracker.Action.VIDEO_75_PERCENT;
                        } else if (progress > 75) {
                            progressEvent = GATracker.Action.VIDEO_100_PERCENT;
                        }

                        if (progressEvent != null) {
                            RMApplication.globalTracker.trackEvent(GATracker.Category.AUTOPLAY_VIDEO, progressEvent, title);
                        }
                    }
                });

                // Each bind logs one impression, under the autoplay category for inline cells and
                // the video category for the rest.
                if (mute) {
                    RMApplication.globalTracker.trackEvent(GATracker.Category.AUTOPLAY_VIDEO, GATracker.Action.IMPRESSION, cellHolder.title.getText().toString());
                } else {
                    RMApplication.globalTracker.trackEvent(GATracker.Category.VIDEO, GATracker.Action.IMPRESSION, cellHolder.title.getText().toString());
                }
            } else if (isGTLElement) { // GTL

                // A tap logs a get-the-look click labelled with the promo tile date. The GTL
                // fragment opens only when the host is a HomeActivity.
                cellHolder.playerView.setVisibility(View.GONE);

                String imageURL = LViSBridge.Parser.getPromoTileImageUrl(gridCell.getElement());

                loadImage(cellHolder.image, imageURL);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RMApplication.globalTracker.trackEvent(GATracker.Category.GET_THE_LOOK, GATracker.Action.CLICK, DateTimeTools.getPromoTileDate());

                        if (activity != null && activity instanceof HomeActivity) {
                            openGTLFragment(gridCell.getElement());
                        }
                    }
                });

                cellHolder.title.setText("");

            } else if (isPromoTileElement) { // EVENT PROMO TILE

                // Hides the reactions outright, overriding the visibility chosen above. The label
                // is used only for the impression event.
                cellHolder.playerView.setVisibility(View.GONE);

                cellHolder.emojisView.setVisibility(View.GONE);

                final String imageURL = LViSBridge.Parser.getPromoTileImageUrl(gridCell.getElement());

                final String promoTileUrl = LViSBridge.Parser.getPromoTileUrl(gridCell.getElement());

                final String promoTileLabel = LViSBridge.Parser.getPromoTileLabel(gridCell.getElement());

                loadImage(cellHolder.image, imageURL);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RMApplication.globalTracker.trackEvent(GATracker.Category.PROMO_TILE, GATracker.Action.CLICK, DateTimeTools.getPromoTileDate());

                        if (activity != null && activity instanceof HomeActivity) {
                            ((HomeActivity) activity).openAnyURI(promoTileUrl);
                        }
                    }
                });

                cellHolder.title.setText("");

                RMApplication.globalTracker.trackEvent(GATracker.Category.PROMO_TILE, GATracker.Action.IMPRESSION, promoTileLabel);

            } else if (isMPUElement) { // MPU

                // The reaction bar is hidden here as well. Name and click data are read when the
                // cell is bound, not when it is tapped.
                cellHolder.playerView.setVisibility(View.GONE);

                cellHolder.emojisView.setVisibility(View.GONE);


                final String mpuName = LViSBridge.Parser.getMPUName(gridCell.getElement());

                String mpuImageURL = LViSBridge.Parser.getMPUImageUrl(gridCell.getElement());

                final String mpuClickUrl = LViSBridge.Parser.getMPUClickUrl(gridCells.get(position).getElement());

                final String mpuClickTarget = LViSBridge.Parser.getMPUClickTarget(gridCell.getElement());

                loadImage(cellHolder.image, mpuImageURL);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An exact "internal" target opens the link inside the app in the primary
                        // colour. Any other value, null included, goes through openUrlExternally.
                        if ("internal".equals(mpuClickTarget)) {
                            UrlTools.openUrlInternally(activity, mpuClickUrl, R.color.colorPrimary);
                        } else {
                            UrlTools.openUrlExternally(activity, mpuClickUrl);
                        }

                        RMApplication.globalTracker.trackEvent(GATracker.Category.MPU, GATracker.Action.CLICK, mpuName);
                    }
                });

                cellHolder.title.setText("");

                RMApplication.globalTracker.trackEvent(GATracker.Category.MPU, GATracker.Action.IMPRESSION, mpuName);

            } else if (isSSTOElement) { // SSTO

                // A tap passes the element itself to the SSTO fragment, then logs an SSTO click
                // under the promo name.
                cellHolder.playerView.setVisibility(View.GONE);

                cellHolder.emojisView.setVisibility(View.GONE);

                final String promoName = LViSBridge.Parser.getSSTOName(gridCell.getElement());

                String imageURL = LViSBridge.Parser.getSSTOImageUrl(gridCell.getElement());

                String url = LViSBridge.Parser.getSSTOUrl(gridCells.get(position).getElement());

                loadImage(cellHolder.image, imageURL);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openSSTOFragment(gridCell.getElement());

                        RMApplication.globalTracker.trackEvent(GATracker.Category.SSTO, GATracker.Action.CLICK, promoName);
                    }
                });

                cellHolder.title.setText("");

            } else if (isAdScrollerElement) { // AD SCROLLER

                // Reached only on tablets, since on phones getItemViewType routes ad scrollers to
                // the web view holder. Here the cell shows a static image, and a tap opens the
                // same SSTO fragment.
                cellHolder.playerView.setVisibility(View.GONE);

                cellHolder.emojisView.setVisibility(View.GONE);

                final String promoName = LViSBridge.Parser.getAdScrollerName(gridCell.getElement());

                String imageURL = LViSBridge.Parser.getAdScrollerImageUrl(gridCell.getElement());

                loadImage(cellHolder.image, imageURL);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openSSTOFragment(gridCell.getElement());

                        RMApplication.globalTracker.trackEvent(GATracker.Category.AD_SCROLL, GATracker.Action.CLICK, promoName);
                    }
                });

                cellHolder.title.setText("");

            } else if (isPromoElement) {

                // Promo elements carry settings promo data. A tap opens the tab named by its uri,
                // but only inside HomeActivity.
                cellHolder.playerView.setVisibility(View.GONE);

                final Promo promo = (Promo) gridCell.getElement();

                final AppSettings.Promo appPromo = promo.getPromo();

                loadImage(cellHolder.image, appPromo.image);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity != null && activity instanceof HomeActivity) {
                            ((HomeActivity) activity).openTab(appPromo.uri);
                        }
                    }
                });

                cellHolder.title.setText("");

            } else if (isInstagramElement) { // INSTAGRAM

                // Player and image are shown again after the reset. The real picture and video
                // arrive asynchronously from the post, matched through the item view tag.
                cellHolder.playerView.setVisibility(View.VISIBLE);

                cellHolder.image.setVisibility(View.VISIBLE);

                cellHolder.title.setText("");

                final String instagramStatusUrl = LViSBridge.Parser.getInstagramStatusUrl(gridCell.getElement());

                String tagLineText = LViSBridge.Parser.getInstagramTagline(gridCell.getElement());

                if (!TextUtils.isEmpty(tagLineText)) {
                    cellHolder.tagLineLabel.setText(tagLineText);
                    cellHolder.tagLineLayout.setVisibility(View.VISIBLE);
                } else {
                    cellHolder.tagLineLayout.setVisibility(View.GONE);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gridCell.view();
                        InstagramTools.openInstagramPost(activity, instagramStatusUrl);
                    }
                });

                // The tag has to be set before extraction starts, so the result can confirm the
                // holder still shows this post.
                holder.itemView.setTag(instagramStatusUrl);
                InstagramTools.extractPictureAndVideoUrls(instagramStatusUrl, new Observer() {
                    @Override
                    public void update(Observable observable, Object data) {
                        // Index 0 is the post URL the result belongs to, index 2 the picture URL
                        // and index 3 the video URL. A result whose URL no longer equals the
                        // holder's tag belongs to a rebound holder and is dropped.
                        String[] postInfo = (String[]) data;
                        final String url = postInfo[0];
                        final String instagramImageUrl = postInfo[2];
                        final String instagramVideoUrl = postInfo[3];
                        if (String.valueOf(holder.itemView.getTag()).equals(url) && activity != null) {
                            // The result is applied on the main thread, where views may be
                            // changed. A video is attached only when a picture URL exists too; a
                            // missing picture restores the placeholder.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(instagramImageUrl)) {
                                        Picasso.with(activity).load(instagramImageUrl).into(cellHolder.image);
                                        if (!TextUtils.isEmpty(instagramVideoUrl)) {
                                            cellHolder.playerView.setTag(instagramVideoUrl);
                                            cellHolder.playerView.setShutterView(cellHolder.image);
                                            cellHolder.playerView.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        cellHolder.image.setImageResource(R.drawable.cell_no_image);
                                    }
                                }
                            });
                        }
                    }
                });

            } else if (isShowTweetElement) { // TWITTER

                // Clicks are cleared until the tweet loads, so tapping an unloaded tweet does
                // nothing.
                cellHolder.playerView.setVisibility(View.GONE);

                holder.itemView.setOnClickListener(null);

                final long twitterId = LViSBridge.Parser.getTwitterId(gridCell.getElement());

                // The tweet id in the tag is how the asynchronous result recognises whether this
                // holder still shows the same tweet.
                holder.itemView.setTag(twitterId);

                setTypeAndGradient(cellHolder, null, null);

                // loadTweet is started from a new thread. Everything in the success path touches
                // this holder only after the tag check below.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        TweetUtils.loadTweet(twitterId, new Callback<Tweet>() {
                            @Override
                            public void success(Result<Tweet> result) {
                                final Tweet tweet = result.data;

                                // After a rebind the tag may be null, a URL string, a Pair or a
                                // different id. isLong rejects the first three, and the equality
                                // check rejects a different id.
                                if (DigitTools.isLong(String.valueOf(holder.itemView.getTag()))) {
                                    if (Long.valueOf(String.valueOf(holder.itemView.getTag())) == tweet.id) {
                                        // Only a tweet that has loaded and matches the tag gets a
                                        // click handler, which opens that tweet.
                                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                TweetTools.openTweet(activity, tweet);
                                            }
                                        });

                                        // Skips setText when the displayed text already equals the
                                        // raw tweet text.
                                        if (!cellHolder.tweetText.getText().toString().equals(tweet.text)) {
                                            cellHolder.tweetText.setText(HtmlTools.decodeUrl(tweet.text));
                                            cellHolder.tweetText.setMovementMethod(null);
                                        }

                                        String tweetImageUrl = null;
                                        String tweetVideoUrl = null;

                                        // Media is extracted only for Hero cells, from the first
                                        // extended-media entry, and the video URL is that entry's
                                        // first variant. Rectangle tweets keep text only.
                                        if (gridCell.getType() == GridCell.Type.Hero) {
                                            tweetImageUrl = tweet.extendedEntities != null && tweet.extendedEntities.media.size() > 0 ? tweet.extendedEntities.media.get(0).mediaUrl : null;
                                            tweetVideoUrl = tweet.extendedEntities != null && tweet.extendedEntities.media.size() > 0 && tweet.extendedEntities.media.get(0).videoInfo != null ? tweet.extendedEntities.media.get(0).videoInfo.variants.get(0).url : null;
                                        }

                                        if (!TextUtils.isEmpty(tweetVideoUrl)) {
                                            // video
                                            if (tweetImageUrl != null) {

                                                // Cancels any tweet video load still pending from
                                                // another holder before queuing this one. After 220
                                                // ms, the queued load sets the tweet player to
                                                // 0.5625 and shows it with the poster image as its
                                                // shutter.
                                                videoHandler.removeCallbacksAndMessages(null);

                                                final String finalImageUrl = tweetImageUrl;
                                                final String finalVideoUrl = tweetVideoUrl;

                                                videoHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Picasso.with(activity).load(finalImageUrl).into(cellHolder.tweetImage);
                                                        cellHolder.tweetPlayerView.getVideoSurfaceView().setAspectRatio(.5625f);
                                                        cellHolder.tweetPlayerView.setTag(finalVideoUrl);
                                                        cellHolder.tweetPlayerView.setShutterView(cellHolder.tweetImage);
                                                        cellHolder.tweetPlayerView.setVisibility(View.VISIBLE);
                                                        Log.e(logTag, "Twitter video loaded: " + finalVideoUrl);
                                                    }
                                                }, 220);
                                            } else {
                                                // no image
                                                cellHolder.tweetText.setMaxLines(Integer.MAX_VALUE);
                                            }
                                        } else {
                                            // image
                                            if (tweetImageUrl != null) {

                                                // Cancels any pending tweet image load before
                                                // queuing this one 220 ms later. When it runs, it
                                                // shows the image view and hides the tweet player.
                                                imageHandler.removeCallbacksAndMessages(null);

                                                final String finalImageUrl = tweetImageUrl;

                                                imageHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        cellHolder.tweetImage.setVisibility(View.VISIBLE);
                                                        cellHolder.tweetPlayerView.setVisibility(View.GONE);
                                                        Picasso.with(activity).load(finalImageUrl).into(cellHolder.tweetImage);
                                                        Log.e(logTag, "Twitter image loaded: " + finalImageUrl);
                                                    }
                                                }, 220);
                                            } else {
                                                // no image
                                                cellHolder.tweetText.setMaxLines(Integer.MAX_VALUE);
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void failure(final TwitterException e) {
                                // A failure is only logged. The cell keeps whatever text it had
                                // and gets no click handler.
                                Log.d("TwitterKit", "Load Tweet failure", e);
                            }
                        });
                    }
                }).start();

            } else if (elementHasGallery) { // GalleryElement

                // Galleries take the data title image and titles, like articles, and get the
                // gallery badge.
                cellHolder.playerView.setVisibility(View.GONE);

                String imageUrl = LViSBridge.Parser.getDataTitleImage(gridCell.getElement());

                loadImage(cellHolder.image, imageUrl);

                setTitleText(cellHolder.title, LViSBridge.Parser.getShortTitle(gridCell.getElement()),LViSBridge.Parser.getDataTitleText(gridCell.getElement()));

                setTypeAndGradient(cellHolder, R.drawable.ic_gallery_element_type, R.drawable.gradient_blue_to_red);

                cellHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gridCell.view();
                        itemClickListener.onElementClick(gridCells.get(position));
                    }
                });


            } else if (LViSBridge.isArticleElement(gridCell.getElement())) { // ArticleElement

                // Articles use the data title image, the short or full title, and the article
                // badge.
                cellHolder.playerView.setVisibility(View.GONE);

                String titleImage = LViSBridge.Parser.getDataTitleImage(gridCell.getElement());

                setTypeAndGradient(cellHolder, R.drawable.ic_article_element_type, R.drawable.gradient_blue_to_red);

                loadImage(cellHolder.image, titleImage);

                setTitleText(cellHolder.title, LViSBridge.Parser.getShortTitle(gridCell.getElement()),LViSBridge.Parser.getDataTitleText(gridCell.getElement()));

                cellHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gridCell.view();
                        itemClickListener.onElementClick(gridCells.get(position));
                    }
                });

            } else if (LViSBridge.isQuizElement(gridCell.getElement())) { // QuizElement

                // Question-based cells take their image and titles from the question fields rather
                // than the data title fields.
                cellHolder.playerView.setVisibility(View.GONE);

                String imageURL = LViSBridge.Parser.getQuestionImageUrl(gridCell.getElement());

                loadImage(cellHolder.image, imageURL);

                setTitleText(cellHolder.title, LViSBridge.Parser.getQuestionShortTitle(gridCell.getElement()),LViSBridge.Parser.getQuestionImageText(gridCell.getElement()));

                setTypeAndGradient(cellHolder, R.drawable.ic_trivia_element_type, R.drawable.gradient_blue_to_purple);

                cellHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gridCell.view();
                        itemClickListener.onElementClick(gridCells.get(position));
                    }
                });

            } else if (elementHasQuiz) {

                // Reached only when isQuizElement was false for the element. It uses the quiz
                // badge instead of the trivia badge.
                cellHolder.playerView.setVisibility(View.GONE);

                String imageURL = LViSBridge.Parser.getQuestionImageUrl(gridCell.getElement());

                loadImage(cellHolder.image, imageURL);

                setTitleText(cellHolder.title, LViSBridge.Parser.getQuestionShortTitle(gridCell.getElement()),LViSBridge.Parser.getQuestionImageText(gridCell.getElement()));

                setTypeAndGradient(cellHolder, R.drawable.ic_quiz_element_type, R.drawable.gradient_blue_to_purple);

                cellHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gridCell.view();
                        itemClickListener.onElementClick(gridCells.get(position));
                    }
                });

            } else if (LViSBridge.isRaterElement(gridCell.getElement()) || LViSBridge.isRater2Element(gridCell.getElement())) {

                // Both rater kinds share this branch and set no badge of their own.
                cellHolder.playerView.setVisibility(View.GONE);

                String imageURL = LViSBridge.Parser.getQuestionImageUrl(gridCell.getElement());

                loadImage(cellHolder.image, imageURL);

                setTitleText(cellHolder.title, LViSBridge.Parser.getQuestionShortTitle(gridCell.getElement()),LViSBridge.Parser.getQuestionImageText(gridCell.getElement()));

                cellHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gridCell.view();
                        itemClickListener.onElementClick(gridCells.get(position));
                    }
                });

            } else if (LViSBridge.isSwiperElement(gridCell.getElement())) {

                cellHolder.playerView.setVisibility(View.GONE);

                String imageURL = LViSBridge.Parser.getQuestionImageUrl(gridCell.getElement());

                loadImage(cellHolder.image, imageURL);

                setTitleText(cellHolder.title, LViSBridge.Parser.getQuestionShortTitle(gridCell.getElement()),LViSBridge.Parser.getQuestionImageText(gridCell.getElement()));

                // Swiper cells use the swipe poll badge with the blue to purple gradient.
                setTypeAndGradient(cellHolder, R.drawable.ic_swipe_poll_element_type, R.drawable.gradient_blue_to_purple);

                cellHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gridCell.view();
                        itemClickListener.onElementClick(gridCells.get(position));
                    }
                });

            } else if (LViSBridge.isPredictionElement(gridCell.getElement())) {

                cellHolder.playerView.setVisibility(View.GONE);

                String imageURL = LViSBridge.Parser.getQuestionImageUrl(gridCell.getElement());

                loadImage(cellHolder.image, imageURL);

                setTitleText(cellHolder.title, LViSBridge.Parser.getQuestionShortTitle(gridCell.getElement()),LViSBridge.Parser.getQuestionImageText(gridCell.getElement()));

                // Predictions reuse the trivia badge.
                setTypeAndGradient(cellHolder, R.drawable.ic_trivia_element_type, R.drawable.gradient_blue_to_purple);

                cellHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gridCell.view();
                        itemClickListener.onElementClick(gridCells.get(position));
                    }
                });

            } else if (LViSBridge.isSwingometerElement(gridCell.getElement())) {

                cellHolder.playerView.setVisibility(View.GONE);

                String imageURL = LViSBridge.Parser.getQuestionImageUrl(gridCell.getElement());

                loadImage(cellHolder.image, imageURL);

                setTitleText(cellHolder.title, LViSBridge.Parser.getQuestionShortTitle(gridCell.getElement()),LViSBridge.Parser.getQuestionImageText(gridCell.getElement()));

                setTypeAndGradient(cellHolder, R.drawable.ic_swingometer_element_type, R.drawable.gradient_blue_to_purple);

                cellHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gridCell.view();
                        itemClickListener.onElementClick(gridCells.get(position));
                    }
                });

            } else if (LViSBridge.isRankingPollElement(gridCell.getElement())) {

                // Ranking polls set no badge of their own.
                cellHolder.playerView.setVisibility(View.GONE);

                String imageURL = LViSBridge.Parser.getQuestionImageUrl(gridCell.getElement());

                loadImage(cellHolder.image, imageURL);

                setTitleText(cellHolder.title, LViSBridge.Parser.getQuestionShortTitle(gridCell.getElement()),LViSBridge.Parser.getQuestionImageText(gridCell.getElement()));

                cellHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gridCell.view();
                        itemClickListener.onElementClick(gridCells.get(position));
                    }
                });

            } else if (LViSBridge.isAuditionGameElement(gridCell.getElement())) {

                // Audition game cells set no badge of their own.
                cellHolder.playerView.setVisibility(View.GONE);

                String imageURL = LViSBridge.Parser.getQuestionImageUrl(gridCell.getElement());

                loadImage(cellHolder.image, imageURL);

                setTitleText(cellHolder.title, LViSBridge.Parser.getQuestionShortTitle(gridCell.getElement()),LViSBridge.Parser.getQuestionImageText(gridCell.getElement()));

                cellHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gridCell.view();
                        itemClickListener.onElementClick(gridCells.get(position));
                    }
                });

            } else if (LViSBridge.isPollElement(gridCell.getElement())) { // Poll & Survey

                // This branch covers polls and surveys.
                cellHolder.playerView.setVisibility(View.GONE);

                String imageURL = LViSBridge.Parser.getQuestionImageUrl(gridCell.getElement());

                loadImage(cellHolder.image, imageURL);

                setTitleText(cellHolder.title, LViSBridge.Parser.getQuestionShortTitle(gridCell.getElement()),LViSBridge.Parser.getQuestionImageText(gridCell.getElement()));

                setTypeAndGradient(cellHolder, R.drawable.ic_poll_element_type, R.drawable.gradient_blue_to_purple);

                cellHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gridCell.view();
                        itemClickListener.onElementClick(gridCells.get(position));
                    }
                });

            } else if (LViSBridge.isLivePlayElement(gridCell.getElement())) { // Live Play

                // The contestant number is 1-based into the event's live play contestants array.
                // For example, "3" reads entry 2 for its url and name. Any failure, such as a
                // missing field, a non-number or an index out of range, leaves both empty, so the
                // placeholder and a blank title show.
                cellHolder.playerView.setVisibility(View.GONE);

                String contestantName = "";
                String contestantImageUrl = "";
                try {
                    String contestantNumber = LViSBridge.Parser.getQuestionField(gridCell.getElement(),"contestant_number");
                    int contestantNumberInt = Integer.parseInt(contestantNumber);
                    JsonArray jsonArray = gridCell.getEvent().getCustomFields().get("live_play_contestants").getAsJsonArray();
                    JsonObject o = jsonArray.get(contestantNumberInt - 1).getAsJsonObject();
                    contestantImageUrl = UrlTools.fixUrl(o.get("url").getAsString());
                    contestantName = o.get("name").getAsString();
                } catch (Exception e){
                    e.printStackTrace();
                }

                loadImage(cellHolder.image, contestantImageUrl);

                cellHolder.title.setText(HtmlTools.decodeUrl(contestantName));

                cellHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gridCell.view();
                        itemClickListener.onElementClick(gridCells.get(position));
                    }
                });

            } else if(LViSBridge.isLivePlayResults(gridCell.getElement())){
                cellHolder.playerView.setVisibility(View.GONE);

                // Results cells read the contestant image and name from the element's own custom
                // fields.
                String contestantImageUrl = UrlTools.fixUrl(LViSBridge.Parser.getCustomField(gridCell.getElement(),"image"));
                String contestantName = LViSBridge.Parser.getCustomField(gridCell.getElement(),"name");

                loadImage(cellHolder.image, contestantImageUrl);

                cellHolder.title.setText(HtmlTools.decodeUrl(contestantName));

                cellHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gridCell.view();
                        itemClickListener.onElementClick(gridCells.get(position));
                    }
                });
            }

            // Runs only if the bar is still visible after the branch. It renders the reaction
            // counts ContentTracker holds for this event and element.
            if(cellHolder.emojisView.getVisibility() == View.VISIBLE) {
                JSONObject reactions = ContentTracker.getReactionsResults(gridCell.getEvent(), gridCell.getElement());
                ReactionsHelper.renderReactions(activity, cellHolder.emojisInnerLayout, reactions, gridCell, false);
            }

            // These kinds hide the title divider and dim the type badge to 0.8 opacity. Every
            // other cell shows the divider exactly when reactions can show.
            boolean isPollOrSurveyOrQuizOrSwiper =
                    LViSBridge.isPollElement(gridCell.getElement())
                            || LViSBridge.isQuizElement(gridCell.getElement())
                            || LViSBridge.isSwingometerElement(gridCell.getElement())
                            || LViSBridge.isSwiperElement(gridCell.getElement())
                            || LViSBridge.isPredictionElement(gridCell.getElement())
                            || LViSBridge.isRankingPollElement(gridCell.getElement());

            if(isPollOrSurveyOrQuizOrSwiper){
                cellHolder.titleDivider.setVisibility(View.GONE);
                cellHolder.type.setAlpha(.8f);
            } else {
                if(canShowEmojies){
                    cellHolder.titleDivider.setVisibility(View.VISIBLE);
                } else {
                    cellHolder.titleDivider.setVisibility(View.GONE);
                }
                cellHolder.type.setAlpha(1f);
            }

            // Runs on every cell bind but returns at once unless a tablet still allows
            // auto-selection. Scanning from 0 picks the first ordinary cell, whichever position is
            // being bound.
            autoSelectForTablet(0);

            // Padding around the type icon
            int padding = (int) DeviceTools.dpToPx(3.5f);
            // The padding is doubled horizontally. At a density of 2, 3.5 dp is 7 px, so the badge
            // gets 14 px left and right and 7 px top and bottom.
            cellHolder.type.setPadding(padding * 2, padding, padding * 2, padding);


            // Social cells get their own background, and resource 0 clears any background left by
            // a recycled holder.
            if(isInstagramElement){
                cellHolder.mainLayout.setBackgroundResource(R.drawable.bg_instagram);
            } else if(isShowTweetElement) {
                cellHolder.mainLayout.setBackgroundResource(R.drawable.bg_twitter);
            } else {
                cellHolder.mainLayout.setBackgroundResource(0);
            }

        } else if (holder instanceof ProgressViewHolder) {

            ((ProgressViewHolder) holder).bottomProgress.setIndeterminate(true);

        } else if (holder instanceof WebViewViewHolder) {
            // Only ad scroller elements are filled. Any other element reaching this holder keeps
            // whatever the web view showed before.
            final WebViewViewHolder webHolder = (WebViewViewHolder) holder;
            final GridCell gridCell = gridCells.get(position);

            if (LViSBridge.isAdScrollerElement(gridCell.getElement())) {
                // Every cell except the first one gets a top margin
                boolean isFirstCell = position == 0;

                // The first cell sits flush at the top; later cells get a 5 dp gap above.
                int topMargin = (int) DeviceTools.dpToPx(5);

                // The cell takes the RecyclerView's current full height, and its first child takes
                // 98 percent of it. A 1000 px list gives 980 px. Before the first layout the
                // height is 0, which gives a zero-height cell.
                int height = recyclerView.getHeight();

                ((GridLayoutManager.LayoutParams) webHolder.itemView.getLayoutParams()).setMargins(0, isFirstCell ? 0 : topMargin, 0, 0);

                ((DynamicHeightRelativeLayout) webHolder.itemView).setHeight(height);
                ((DynamicHeightRelativeLayout) webHolder.itemView).getChildAt(0).getLayoutParams().height = (int) (height * .98f);

                final String scrollerName = LViSBridge.Parser.getAdScrollerName(gridCell.getElement());

                final String scrollerUrl = LViSBridge.Parser.getAdScrollerUrl(gridCell.getElement());

                // The scroller URL is loaded on every bind, and each bind logs an impression.
                webHolder.webView.loadUrl(scrollerUrl);

                RMApplication.globalTracker.trackEvent(GATracker.Category.AD_SCROLL, GATracker.Action.IMPRESSION, scrollerName);

                // The overlay consumes every touch, so nothing beneath it receives the gesture.
                webHolder.hand.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return true;
                    }
                });

                // While a finger is on the web view, the parents are told not to intercept, so the
                // grid does not take over the gesture. ACTION_UP releases that. Returning false
                // lets the web view handle the event itself.
                webHolder.webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        view.getParent().requestDisallowInterceptTouchEvent(true);

                        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                        }

                        return false;
                    }
                });
            }
        }
    }

    /**
     * Shows the badge, gradient (at 0.9 opacity) and wave image only when both resources are
     * given. Otherwise the badge is made INVISIBLE, keeping its space, while the gradient and wave
     * are removed from the layout.
     */
    private void setTypeAndGradient(CellViewHolder cellHolder, @Nullable Integer typeIcon, @Nullable Integer gradient) {
        if(typeIcon != null && gradient != null) {
            cellHolder.type.setVisibility(View.VISIBLE);
            cellHolder.gradientView.setVisibility(View.VISIBLE);
            cellHolder.waveImage.setVisibility(View.VISIBLE);
            cellHolder.type.setBackgroundResource(typeIcon);
            cellHolder.gradientView.setBackgroundResource(gradient);
            cellHolder.gradientView.setAlpha(.9f);
        } else {
            cellHolder.type.setVisibility(View.INVISIBLE);
            cellHolder.gradientView.setVisibility(View.GONE);
            cellHolder.waveImage.setVisibility(View.GONE);
        }
    }

    /**
     * Any URL containing ".gif", and any empty or null URL, gets the placeholder without a
     * request. A failed load ends on the same placeholder.
     */
    private void loadImage(ImageView image, String url) {
        if (TextUtils.isEmpty(url) || url.contains(".gif")) {
            image.setImageResource(R.drawable.cell_no_image);
        } else {
            Picasso.with(activity).load(url).error(R.drawable.cell_no_image).into(image);
        }
    }

    /**
     * Requires a tablet, autoSelectDone false and canAutoSelectForTablet true; any other state
     * returns without scanning.
     */
    private void autoSelectForTablet(int position) {

        if (!RMApplication.isTablet || autoSelectDone || !canAutoSelectForTablet) {
            return;
        }

        for (int i = position; i < gridCells.size(); i++) {
            final GridCell gridCell = gridCells.get(i);

            // Skips the spinner entry, ads, promos, social posts and videos. The first remaining
            // cell from position is marked viewed and sent to the click listener as if tapped.
            // Auto-selection then stays off until showNextDetailElementForTablet or
            // resetAutoSelect turns it back on.
            if (gridCell != null
                    && !LViSBridge.isGTLElement(gridCell.getElement())
                    && !(gridCell.getElement() instanceof Promo)
                    && !LViSBridge.isPromoTileElement(gridCell.getElement())
                    && !LViSBridge.isMPUElement(gridCell.getElement())
                    && !LViSBridge.isSSTOElement(gridCell.getElement())
                    && !LViSBridge.isSSTOPromoElement(gridCell.getElement())
                    && !LViSBridge.isAdScrollerElement(gridCell.getElement())
                    && !LViSBridge.isInstagramElement(gridCell.getElement())
                    && !LViSBridge.isShowTweetElement(gridCell.getElement())
                    && !LViSBridge.isVideoElement(gridCell.getElement())) {

                gridCell.view();
                itemClickListener.onElementClick(gridCell);

                canAutoSelectForTablet = false;

                MLog.d(logTag, "checkAutoSelectForTablet on " + gridCell.toString());

                break;
            }
        }
    }

    /**
     * Re-enables auto-selection and picks the first ordinary cell at or after position. For
     * example, passing the index after the shown cell advances the detail pane.
     */
    public void showNextDetailElementForTablet(int position) {
        canAutoSelectForTablet = true;
        autoSelectForTablet(position);
    }

    @Override
    public int getItemCount() {
        // The count includes the null spinner entry when one is present.
        return gridCells.size();
    }

    @Override
    public int getItemViewType(int position) {
        GridCell gridCell = gridCells.get(position);
        if (gridCell != null
                && LViSBridge.isAdScrollerElement(gridCell.getElement())
                && !RMApplication.isTablet) {
            return webViewViewType;
        }
        return gridCell == null ? progressViewType : cellViewType;
    }

    /**
     * Lets the next bind, or the next showNextDetailElementForTablet call, select a cell again.
     */
    public void resetAutoSelect() {
        autoSelectDone = false;
        canAutoSelectForTablet = true;
    }

    /**
     * Used by both SSTO and tablet ad scroller cells. It does nothing unless the host is a
     * HomeActivity with a latest fragment.
     */
    private void openSSTOFragment(Element partnerPromoElement){
        if(activity!=null && activity instanceof HomeActivity && ((HomeActivity) activity).getLatestFragment()!=null){
            ((HomeActivity) activity).getLatestFragment().showSSTOFragment(partnerPromoElement);
        }
    }


    /**
     * Reads the GTL URL from the element and hands it to the latest fragment, under the same host
     * conditions as the SSTO fragment.
     */
    private void openGTLFragment(Element promoElement){
        if(activity!=null && activity instanceof HomeActivity && ((HomeActivity) activity).getLatestFragment()!=null){
            String url = LViSBridge.Parser.getGTLUrl(promoElement);
            ((HomeActivity) activity).getLatestFragment().showGTLFragment(url);
        }
    }

    /**
     * Holds every view of the shared cell layout, looked up once per holder. Every cell kind uses
     * this one layout and switches parts on or off by visibility, which is why binding resets so
     * much.
     */
    public static class CellViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public View titleContainer;
        public TextView title;
        public TextView itemDate;
        public ImageView type;
        public ImageView gradientView;
        public ImageView waveImage;
        public View titleDivider;
        public View emojisView;
        public ViewGroup emojisInnerLayout;
        public TextView videoWarning;
        public View videoWarningView;
        public GridVideoPlayerView playerView;
        public ImageView closeIconImageView;
        public ViewGroup videoLayout;
        public View tweetView;
        public ImageView tweetIcon;
        public LinkedTextView tweetText;
        public ImageView tweetReply;
        public ImageView tweetRetweet;
        public ImageView tweetLike;
        public ImageView tweetImage;
        public GridVideoPlayerView tweetPlayerView;
        public ViewGroup instagramHeader;
        public View tweetFooter;
        public View tagLineLayout;
        public TextView tagLineLabel;
        public TextView instagramAuthorName;
        public View mainLayout;
        public ImageView bottomContentLayoutBg;

        public View socialShadowGradientView;

        public CellViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            titleContainer = itemView.findViewById(R.id.title_container);
            title = itemView.findViewById(R.id.title);
            type = itemView.findViewById(R.id.type);
            gradientView = itemView.findViewById(R.id.gradientView);
            waveImage = itemView.findViewById(R.id.waveImage);
            emojisView = itemView.findViewById(R.id.view_emojis);
            emojisInnerLayout = itemView.findViewById(R.id.emojies_inner_layout);

            videoWarning = itemView.findViewById(R.id.video_warning);
            videoWarningView = itemView.findViewById(R.id.videoWarningView);
            playerView = itemView.findViewById(R.id.player_view);
            closeIconImageView = itemView.findViewById(R.id.closeIconImageView);
            videoLayout = itemView.findViewById(R.id.main_content_layout);

            // START: twitter
            tweetView = itemView.findViewById(R.id.tweet_view);
            tweetIcon = itemView.findViewById(R.id.tweet_author_avatar);
            tweetText = itemView.findViewById(R.id.tweet_text);
            tweetReply = itemView.findViewById(R.id.tweet_reply);
            tweetRetweet = itemView.findViewById(R.id.tweet_retweet);
            tweetLike = itemView.findViewById(R.id.tweet_like);
            tweetImage = itemView.findViewById(R.id.tweet_image);
            tweetPlayerView = itemView.findViewById(R.id.tweet_player_view);
            instagramHeader = itemView.findViewById(R.id.instagramHeader);
            // END: twitter

            tweetFooter = itemView.findViewById(R.id.tweet_footer);
            itemDate = itemView.findViewById(R.id.item_date);

            titleDivider = itemView.findViewById(R.id.title_divider);

            tagLineLayout = itemView.findViewById(R.id.tag_line_layout);
            tagLineLabel = itemView.findViewById(R.id.tag_line_text);

            instagramAuthorName = itemView.findViewById(R.id.instagram_author_name);

            mainLayout = itemView.findViewById(R.id.main_layout);
            bottomContentLayoutBg = itemView.findViewById(R.id.bottom_content_layout_bg);
        }
    }

    /**
     * Holds only the indeterminate spinner shown at the end of the list while a page loads.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar bottomProgress;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            bottomProgress = itemView.findViewById(R.id.bottom_progress);
        }
    }

    /**
     * Holds the ad scroller web view and the overlay that swallows touches.
     */
    public static class WebViewViewHolder extends RecyclerView.ViewHolder {
        public WebView webView;
        public View hand;

        public WebViewViewHolder(View itemView) {
            super(itemView);
            webView = itemView.findViewById(R.id.web_view);
            hand = itemView.findViewById(R.id.hand);
        }
    }

    /**
     * ContentTracker calls this with the changed elements. The check is posted to the main thread,
     * because it reads the layout manager and notifies the adapter.
     */
    private Observer cacheObserver = new Observer() {
        @Override
        public void update(Observable o, final Object arg) {
            if (GridAdapter.this.activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any failure while checking, such as an argument that is not a List, is
                        // printed and otherwise ignored.
                        try {
                            List<Element> elements = (List<Element>) arg;

                            // The window extends two cells past each edge of the screen and is
                            // clamped to the list. For example, with positions 1 to 6 visible in 8
                            // cells, the first index -1 becomes 0, the last index 8 stays at the
                            // size, and indices 0 to 7 are checked.
                            int firstIndex = layoutManager.findFirstVisibleItemPosition() - 2;
                            int lastIndex = layoutManager.findLastVisibleItemPosition() + 2;

                            if (firstIndex <= 0) {
                                firstIndex = 0;
                            }

                            if (lastIndex >= getGridCells().size()) {
                                lastIndex = getGridCells().size();
                            }

                            for (int i = firstIndex; i < lastIndex; i++) {
                                // One match is enough: the whole adapter is rebound and the scan
                                // stops, so reactions and states refresh for every cell.
                                if (elements.contains(getGridCells().get(i).getElement())) {
                                    notifyDataSetChanged();
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };
}
