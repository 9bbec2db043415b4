/* Small replacement for the maker's utility library (outside code that can't be had),
 * written from the app's calls: date texts for grid cells and tracking. */
package co.evrato.mercury.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Date formatting. */
public class DateTimeTools {

    /** e.g. "16 Dec 2026, 23:40" in the device's time zone. */
    public static String getFormattedDateXF_DR(long publishedAtMillis) {
        return new SimpleDateFormat("d MMM yyyy, HH:mm", Locale.UK).format(new Date(publishedAtMillis));
    }

    /** Today as "yyyy-MM-dd" (the promo tile tracking label). */
    public static String getPromoTileDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.UK).format(new Date());
    }
}
