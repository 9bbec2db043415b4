/* Small replacement for the maker's utility library (outside code that can't be had),
 * written from the app's calls: HTML texts in text views. */
package co.evrato.mercury.util;

import android.os.Build;
import android.text.Html;
import android.text.SpannedString;
import android.text.Spanned;

/** HTML to styled text. */
public class HtmlUtil {

    /** Null gives an empty text. */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (html == null) {
            return new SpannedString("");
        }
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
