/*
 * Turns analytics hits into log lines. The three trackEvent overloads differ only in whether a
 * label and a numeric value go with the category and action, and all of them hand off to one
 * private formatter that writes a single info line. Category and Action hold the strings callers
 * pass in, and their private constructors keep them as plain namespaces.
 */
package co.evrato.fancompanion;

import android.util.Log;

/**
 * Stand-in for the analytics tracker: analytics is a service that is not rebuilt here, so every
 * hit goes to the log instead.
 */
public class GATracker {

    private static final String logTag = "GATracker";

    /**
     * Names passed as the first argument of trackEvent; the private constructor means no instance
     * is ever made.
     */
    public static final class Category {
        public static final String AD_BANNER = "Ad Banner";
        public static final String AD_SCROLL = "Ad Scroll";
        public static final String ARTICLE = "Article";
        public static final String AUTOPLAY_VIDEO = "Autoplay Video";
        public static final String CONTESTANT_FILTERS = "Contestant Filters";
        public static final String FILTER = "Filter";
        public static final String GALLERY = "Gallery";
        public static final String GET_THE_LOOK = "Get The Look";
        public static final String MPU = "MPU";
        public static final String PROMO_TILE = "Promo Tile";
        public static final String SSTO = "SSTO";
        public static final String VIDEO = "Video";
        public static final String XPLORE = "Xplore";

        private Category() {
        }
    }

    /**
     * Names passed as the second argument of trackEvent; like Category it only holds constants.
     */
    public static final class Action {
        public static final String CLICK = "Click";
        public static final String IMPRESSION = "Impression";
        public static final String MUTE = "Mute";
        public static final String UNMUTE = "Unmute";
        public static final String PLAY = "Play";
        public static final String VIEW = "View";
        public static final String VIDEO_25_PERCENT = "Video 25%";
        public static final String VIDEO_50_PERCENT = "Video 50%";
        public static final String VIDEO_75_PERCENT = "Video 75%";
        public static final String VIDEO_100_PERCENT = "Video 100%";

        private Action() {
        }
    }

    /**
     * Neither label nor value is passed on, so the line carries only category and action.
     */
    public void trackEvent(String category, String action) {
        log(category, action, null, null);
    }

    public void trackEvent(String category, String action, String label) {
        log(category, action, label, null);
    }

    /**
     * The long is boxed to Long on the way to log, so a value of 0 is still printed as value=0;
     * only the other overloads pass a null value.
     */
    public void trackEvent(String category, String action, String label, long value) {
        log(category, action, label, value);
    }

    /**
     * trackEvent(VIDEO, PLAY, "intro") logs "event category=Video action=Play label=intro". Label
     * and value are appended only when non-null, while a null category or action is printed as the
     * text null by StringBuilder.
     */
    private void log(String category, String action, String label, Long value) {
        StringBuilder hit = new StringBuilder("event category=").append(category).append(" action=").append(action);
        if (label != null) {
            hit.append(" label=").append(label);
        }
        if (value != null) {
            hit.append(" value=").append(value);
        }
        Log.i(logTag, hit.toString());
    }
}
