/*
 * Reads the app's meaning out of LViS elements and events by taking single string fields from
 * their Gson objects. Every kind test compares a fixed tag with the element's custom field "type".
 * So an element has at most one kind, and a null element, or one with no type, has none. Parser
 * sends every read through readString, which gives null for a missing object, a missing key or
 * JSON null, and gives text for anything else. readBoolean and readLong build on it, with false
 * and 0 as their defaults.
 */
package co.evrato.fancompanion.lvis;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.base.Element;

/**
 * Reads the app's meaning out of LViS data: the element kind from its custom field "type", the
 * live event's name, and (in {@link Parser}) the named custom and question fields.
 * Absent values give null, false or 0.
 */
public class LViSBridge {

    /**
     * Only static members; the private constructor keeps it from being instantiated.
     */
    private LViSBridge() {
    }

    /**
     * The tag is the receiver, so a missing type (null) compares false instead of throwing. The
     * match is exact and case-sensitive, so "Article" is not an article.
     */
    private static boolean isType(Element element, String type) {
        return type.equals(Parser.getCustomField(element, "type"));
    }

    public static boolean isArticleElement(Element e) { return isType(e, "article"); }
    public static boolean isGalleryElement(Element e) { return isType(e, "gallery"); }
    public static boolean isVideoElement(Element e) { return isType(e, "video"); }
    public static boolean isQuizElement(Element e) { return isType(e, "quiz"); }
    /**
     * The whole string is compared, so a "multi_quiz" element is not a quiz element, and a "quiz"
     * element is not a multi-question one.
     */
    public static boolean isMultiQuestionQuiz(Element e) { return isType(e, "multi_quiz"); }
    public static boolean isPollElement(Element e) { return isType(e, "poll"); }
    public static boolean isRaterElement(Element e) { return isType(e, "rater"); }
    /**
     * Distinct from isRaterElement: "rater" and "rater2" never match each other.
     */
    public static boolean isRater2Element(Element e) { return isType(e, "rater2"); }
    public static boolean isSwiperElement(Element e) { return isType(e, "swiper"); }
    public static boolean isPredictionElement(Element e) { return isType(e, "prediction"); }
    public static boolean isSwingometerElement(Element e) { return isType(e, "swingometer"); }
    public static boolean isRankingPollElement(Element e) { return isType(e, "ranking_poll"); }
    public static boolean isAuditionGameElement(Element e) { return isType(e, "audition_game"); }
    public static boolean isLivePlayElement(Element e) { return isType(e, "live_play"); }
    /**
     * A "live_play_results" element is not a live play element; each tag matches only itself.
     */
    public static boolean isLivePlayResults(Element e) { return isType(e, "live_play_results"); }
    public static boolean isGTLElement(Element e) { return isType(e, "gtl"); }
    public static boolean isPromoTileElement(Element e) { return isType(e, "promo_tile"); }
    public static boolean isMPUElement(Element e) { return isType(e, "mpu"); }
    public static boolean isSSTOElement(Element e) { return isType(e, "ssto"); }
    public static boolean isSSTOPromoElement(Element e) { return isType(e, "ssto_promo"); }
    public static boolean isAdScrollerElement(Element e) { return isType(e, "ad_scroller"); }
    public static boolean isInstagramElement(Element e) { return isType(e, "instagram"); }
    public static boolean isShowTweetElement(Element e) { return isType(e, "tweet"); }

    /**
     * The event's custom field "live_name", null when absent.
     */
    public static String getLiveName(Event event) {
        // Event custom fields go through the same reader, so a live_name that is a number or an
        // object still counts as present, as its text.
        return event == null ? null : Parser.readString(event.getCustomFields(), "live_name");
    }

    /**
     * Getters for single named fields of an element: custom fields, and question fields.
     */
    public static class Parser {

        private Parser() {
        }

        /**
         * json is null when the element or event has no such object; that, a missing key and JSON
         * null all give null. A primitive gives its string form, so the number 5 gives "5" and the
         * boolean true gives "true". An array or object gives its JSON text.
         */
        private static String readString(JsonObject json, String name) {
            JsonElement value = json == null ? null : json.get(name);
            if (value == null || value.isJsonNull()) {
                return null;
            }
            return value.isJsonPrimitive() ? value.getAsString() : value.toString();
        }

        /**
         * Only the exact text "true" counts. A JSON true reads as "true" through readString, but
         * "True", "1" or "yes" give false.
         */
        private static boolean readBoolean(Element element, String name) {
            return "true".equals(getCustomField(element, name));
        }

        /**
         * Trims before parsing, so " 42 " gives 42. A missing value, an empty one, a fraction such
         * as "4.5" or a number beyond the long range gives 0, so 0 cannot be told apart from
         * absence.
         */
        private static long readLong(Element element, String name) {
            String value = getCustomField(element, name);
            if (value == null) {
                return 0;
            }
            try {
                return Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /**
         * Null for a null element, an element with no custom-field object, a missing name or JSON
         * null.
         */
        public static String getCustomField(Element element, String name) {
            return element == null ? null : readString(element.getCustomFields(), name);
        }

        /**
         * Same rules as getCustomField, but reads the element's question object instead of its
         * custom fields.
         */
        public static String getQuestionField(Element element, String name) {
            return element == null ? null : readString(element.getQuestion(), name);
        }

        public static String getShortTitle(Element e) { return getCustomField(e, "short_title"); }
        public static String getDataTitleText(Element e) { return getCustomField(e, "title_text"); }
        public static String getDataTitleImage(Element e) { return getCustomField(e, "title_image"); }
        public static String getDataVideoUrl(Element e) { return getCustomField(e, "video_url"); }
        public static boolean getDataVideoNoads(Element e) { return readBoolean(e, "video_noads"); }
        public static boolean getDataVideo360(Element e) { return readBoolean(e, "video_360"); }
        public static boolean getVideoAutoplay(Element e) { return readBoolean(e, "video_autoplay"); }
        public static String getVideoWarningTitle(Element e) { return getCustomField(e, "video_warning_title"); }
        public static boolean getDataAdvertorial(Element e) { return readBoolean(e, "advertorial"); }
        /**
         * Narrowing cast: a value outside the int range keeps only its low 32 bits, so 4294967297
         * gives 1.
         */
        public static int getReactionsSet(Element e) { return (int) readLong(e, "reactions_set"); }
        public static String getGTLUrl(Element e) { return getCustomField(e, "gtl_url"); }
        public static String getPromoTileImageUrl(Element e) { return getCustomField(e, "promo_tile_image_url"); }
        public static String getPromoTileUrl(Element e) { return getCustomField(e, "promo_tile_url"); }
        public static String getPromoTileLabel(Element e) { return getCustomField(e, "promo_tile_label"); }
        public static String getMPUName(Element e) { return getCustomField(e, "mpu_name"); }
        public static String getMPUImageUrl(Element e) { return getCustomField(e, "mpu_image_url"); }
        public static String getMPUClickUrl(Element e) { return getCustomField(e, "mpu_click_url"); }
        public static String getMPUClickTarget(Element e) { return getCustomField(e, "mpu_click_target"); }
        public static String getSSTOName(Element e) { return getCustomField(e, "ssto_name"); }
        public static String getSSTOImageUrl(Element e) { return getCustomField(e, "ssto_image_url"); }
        public static String getSSTOUrl(Element e) { return getCustomField(e, "ssto_url"); }
        public static String getAdScrollerName(Element e) { return getCustomField(e, "ad_scroller_name"); }
        public static String getAdScrollerImageUrl(Element e) { return getCustomField(e, "ad_scroller_image_url"); }
        public static String getAdScrollerUrl(Element e) { return getCustomField(e, "ad_scroller_url"); }
        public static String getInstagramStatusUrl(Element e) { return getCustomField(e, "instagram_status_url"); }
        public static String getInstagramTagline(Element e) { return getCustomField(e, "instagram_tagline"); }
        /**
         * 0 when the field is missing or not a whole number, as readLong gives.
         */
        public static long getTwitterId(Element e) { return readLong(e, "twitter_id"); }

        /**
         * These read the question object, so getQuestionShortTitle and getShortTitle can differ
         * for the same element.
         */
        public static String getQuestionImageUrl(Element e) { return getQuestionField(e, "image_url"); }
        public static String getQuestionShortTitle(Element e) { return getQuestionField(e, "short_title"); }
        public static String getQuestionImageText(Element e) { return getQuestionField(e, "image_text"); }
    }
}
