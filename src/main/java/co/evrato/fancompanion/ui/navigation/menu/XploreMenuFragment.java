/*
 * Builds the Xplore menu from the app settings and turns each visible entry into an image card
 * with a caption. onViewCreated sets up the two shared icon rotations and then calls
 * loadMenuItems. loadMenuItems drops secret entries and lays the cards out in one vertical list on
 * phones, or in two alternating columns on tablets. Each card either opens its target through the
 * hosting HomeActivity or, when it has sub-items, expands and collapses a list of them with a
 * resize animation. The animating flag is shared by every card, so clicks on any toggle card are
 * ignored while a resize is running.
 */
package co.evrato.fancompanion.ui.navigation.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.evrato.fancompanion.GATracker;
import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.fancompanion.lvis.AppSettings.MenuItem;
import co.evrato.fancompanion.lvis.AppSettings.XploreMenuItem;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.mercury.tools.AnimationTools;
import co.evrato.mercury.tools.AnimationTools.ResizeAnimation;
import co.evrato.mercury.tools.PrefsTools;
import co.evrato.mercury.tools.UrlTools;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class XploreMenuFragment extends Fragment {
    /**
     * Root container for the cards. It is set in onViewCreated and must be set before
     * loadMenuItems adds views to it.
     */
    private LinearLayout itemsContainer;

    /**
     * One instance is shared by every sub-item caption, with subItemHeight as its height. Both
     * fields are filled at the start of loadMenuItems, before any card is built.
     */
    private LinearLayout.LayoutParams subItemLayoutParams;
    private int subItemHeight;

    /**
     * Set true when a resize starts and false when it ends. While it is true, clicks on any card
     * with sub-items return at once.
     */
    private boolean animating = false;
    /**
     * Rotates an expand icon half a turn around its centre. One instance is shared by all cards
     * and is configured in onViewCreated to keep its end angle.
     */
    private Animation expandAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    private Animation collapseAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    /**
     * Holds the most recently started resize; each toggle click replaces it.
     */
    private AnimationTools.ResizeAnimation resizeAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu_xplore, container, false);
    }

    /**
     * Reads the menu, filters it and adds one card per visible item to itemsContainer. It uses
     * resources, so it must run while the fragment is attached; onViewCreated calls it after
     * itemsContainer is found.
     */
    private void loadMenuItems() {
        List<XploreMenuItem> menuItems;
        // Any failure while reading the menu falls back to an empty list, so the screen shows no
        // cards instead of crashing.
        try {
            menuItems = AppSettings.getXploreMenu();
        } catch (Exception ignored) {
            // Handle inexistent menu
            menuItems = new ArrayList<>();
        }

        subItemHeight = getResources().getDimensionPixelSize(R.dimen.xplore_menu_sub_item_height);
        subItemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, subItemHeight);

        // The preference is stored as text. Boolean.valueOf gives true only for "true" in any
        // letter case, so any other value, or a missing or empty one, keeps secret items hidden.
        String showHidden = PrefsTools.readString("key_menu_show_hidden_elements");
        boolean showHiddenElements = false;
        if (!TextUtils.isEmpty(showHidden)) {
            showHiddenElements = Boolean.valueOf(showHidden);
        }

        // Phone layout: cards are stacked vertically in menu order, each with a large bottom
        // margin, and one layout params instance is reused for every card.
        if (!RMApplication.isTablet) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.margin_large);

            for (int i = 0; i < menuItems.size(); i++) {
                XploreMenuItem item = menuItems.get(i);

                // Skip the item if it's marked as secret and hidden elements should not be shown
                if (item.secret && !showHiddenElements) {
                    continue;
                }

                View menuItem = createMenuItemView(item);
                itemsContainer.addView(menuItem, layoutParams);
            }
        } else {
            // Tablet layout: secret items are filtered out first, so the column split below works
            // on visible positions only.
            List<XploreMenuItem> visibleMenuItems = new ArrayList<>();
            for (XploreMenuItem menuItem : menuItems) {
                // Skip the item if it's marked as secret and hidden elements should not be shown
                if (menuItem.secret && !showHiddenElements) {
                    continue;
                }

                visibleMenuItems.add(menuItem);
            }

            // Two vertical columns sit side by side inside the container, which is now horizontal.
            itemsContainer.setOrientation(LinearLayout.HORIZONTAL);

            int marginSize = getResources().getDimensionPixelSize(R.dimen.margin_large);
            int sideMargins = getResources().getDimensionPixelSize(R.dimen.padding_xx_large);
            int padding = getResources().getDimensionPixelSize(R.dimen.padding_xx_large);
            itemsContainer.setPadding(padding, padding, padding, padding);

            LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            itemLayoutParams.bottomMargin = marginSize;

            for(int i = 0; i < 2; i++) {
                LinearLayout column = new LinearLayout(getContext());
                column.setOrientation(LinearLayout.VERTICAL);

                // Zero width with weight .5 gives both columns equal halves of the width. Only the
                // left column (i == 0) gets a right margin, which acts as the gutter.
                LinearLayout.LayoutParams columnLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, .5f);
                columnLayoutParams.rightMargin = i != 1 ? sideMargins : 0;

                // Column i takes every second visible item, starting at i. With five items the
                // left column gets 0, 2 and 4 and the right column gets 1 and 3, so reading across
                // the rows keeps menu order.
                for (int j = i; j < visibleMenuItems.size(); j+=2) {
                    column.addView(createMenuItemView(visibleMenuItems.get(j)),
                            itemLayoutParams);
                }

                itemsContainer.addView(column, columnLayoutParams);
            }
        }
    }

    /**
     * Inflates one card, wires its click and fills in the caption, background image and sub-item
     * list. The sub-item list starts hidden (GONE).
     */
    private View createMenuItemView(final XploreMenuItem menuItem) {
        View view = View.inflate(getContext(), R.layout.menu_xplore_item, null);
        ImageView backgroundImage = view.findViewById(R.id.item_background);
        TextView caption = view.findViewById(R.id.item_text);
        final ImageView expandIcon = view.findViewById(R.id.item_expand_icon);
        final LinearLayout subItemsContainer = view.findViewById(R.id.sub_items_container);

        subItemsContainer.setVisibility(View.GONE);

        view.findViewById(R.id.clickable_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null sub-item list makes the card a toggle; without one, the card opens
                // its own target.
                if (menuItem.subItems != null) {
                    if (animating) {
                        return;
                    }

                    // The target height reserves one divider pixel per sub-item. Three sub-items
                    // of 48 px give 3 × 49 = 147 px.
                    int toHeight = menuItem.subItems.size() * (subItemHeight + 1);

                    // When the container is not visible, the card expands. The resize is built
                    // with toHeight first and 0 second, and the container turns VISIBLE in
                    // onAnimationStart.
                    if (subItemsContainer.getVisibility() != View.VISIBLE) {
                        resizeAnimation =
                                new ResizeAnimation(subItemsContainer, toHeight, 0);
                        resizeAnimation.setDuration(333);
                        subItemsContainer.startAnimation(resizeAnimation);

                        // The listener is attached after startAnimation and still gets
                        // onAnimationStart, because a view animation only begins on its next drawn
                        // frame.
                        resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                subItemsContainer.setVisibility(View.VISIBLE);
                                animating = true;
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                animating = false;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {}
                        });

                        // The shared rotation keeps the icon turned 180 degrees after it ends,
                        // since fillAfter is set in onViewCreated.
                        expandIcon.startAnimation(expandAnimation);
                    } else {
                        // Collapsing swaps the arguments. The container is set GONE only in
                        // onAnimationEnd, so it stays drawn while it shrinks.
                        resizeAnimation =
                                new ResizeAnimation(subItemsContainer, 0, toHeight);
                        resizeAnimation.setDuration(333);
                        subItemsContainer.startAnimation(resizeAnimation);

                        resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                animating = true;
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                subItemsContainer.setVisibility(View.GONE);
                                animating = false;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {}
                        });

                        expandIcon.startAnimation(collapseAnimation);
                    }
                } else {
                    // A leaf card opens its target first, then logs a click with its caption and a
                    // separate view event.
                    handleMenuItemClick(menuItem);

                    RMApplication.globalTracker.trackEvent(GATracker.Category.XPLORE, GATracker.Action.CLICK, menuItem.caption);
                    RMApplication.globalTracker.trackEvent(GATracker.Category.XPLORE, GATracker.Action.VIEW);
                }
            }
        });

        // The expand icon shows for any non-null sub-item list, even an empty one, which matches
        // the toggle check in the click handler.
        expandIcon.setVisibility(menuItem.subItems != null ? View.VISIBLE : View.GONE);
        caption.setText(menuItem.caption);
        // The image address passes through UrlTools.fixUrl before Picasso loads it into the
        // background view asynchronously.
        Picasso.with(getActivity()).load(UrlTools.fixUrl(menuItem.image)).into(backgroundImage);

        if (menuItem.subItems != null && !menuItem.subItems.isEmpty()) {
            List<MenuItem> children = menuItem.subItems;
            int count = children.size();

            for (int i = 0; i < count; i++) {
                final MenuItem subItem = children.get(i);

                // Each sub-item is a TextView layout. Its click logs the caption before opening
                // the target, and all sub-items share subItemLayoutParams.
                TextView subItemCaption = (TextView) View.inflate(getContext(), R.layout.menu_xplore_sub_item, null);
                subItemCaption.setText(subItem.caption);
                subItemCaption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RMApplication.globalTracker.trackEvent(GATracker.Category.XPLORE, GATracker.Action.CLICK, subItem.caption);
                        handleMenuItemClick(subItem);
                    }
                });
                subItemsContainer.addView(subItemCaption, subItemLayoutParams);

                View divider = View.inflate(getContext(), R.layout.menu_xplore_sub_item_divider, null);
                // A 1 px divider goes only between neighbours, so n sub-items get n − 1 dividers;
                // the divider inflated for the last one is not added.
                if (i != count - 1) {
                    subItemsContainer.addView(divider, new LinearLayout.LayoutParams(subItemLayoutParams.width, 1));
                }
            }
        }

        return view;
    }

    /**
     * Opens a menu item through the hosting activity, which must be a HomeActivity or the cast
     * throws. Types other than "webview" and "uri" are ignored.
     */
    private void handleMenuItemClick(MenuItem menuItem) {
        HomeActivity activity = (HomeActivity) getActivity();

        if ("webview".equals(menuItem.type)) {
            // For webviews, a new MenuItem is built so that the item's uri is passed as
            // webviewUrl, with the other fields filled from the original item.
            MenuItem clonedItem = new MenuItem();
            clonedItem.type = menuItem.type;
            clonedItem.webviewUrl = menuItem.uri;
            clonedItem.caption = menuItem.type;
            clonedItem.target = menuItem.target;

            activity.openMenuItem(clonedItem);
        } else if ("uri".equals(menuItem.type)) {
            // Uri items hand their address straight to the activity.
            activity.openAnyURI(menuItem.uri);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        itemsContainer = view.findViewById(R.id.items);
        // Empties the container before loadMenuItems fills it, so only the generated cards remain.
        itemsContainer.removeAllViews();

        // Both shared rotations last 333 ms, the same as the resize, run at constant speed and
        // keep their end angle afterwards.
        expandAnimation.setDuration(333);
        expandAnimation.setFillAfter(true);
        expandAnimation.setFillEnabled(true);
        expandAnimation.setInterpolator(new LinearInterpolator());

        collapseAnimation.setDuration(333);
        collapseAnimation.setFillAfter(true);
        collapseAnimation.setFillEnabled(true);
        collapseAnimation.setInterpolator(new LinearInterpolator());

        // Runs only after the rotations are configured and itemsContainer is found, because the
        // cards use both.
        loadMenuItems();

        // Tablets get a half-transparent black backdrop; phones get solid black.
        if (RMApplication.isTablet) {
            view.setBackgroundResource(R.color.black_transparent_50);
        } else {
            view.setBackgroundResource(R.color.black);
        }
    }
}
