/* Small replacement for the maker's utility library (outside code that can't be had),
 * written from the app's calls: decoding of URL-encoded texts. */
package co.evrato.mercury.tools;

import java.net.URLDecoder;

/** Text decoding. */
public class HtmlTools {

    /** URL-decodes (UTF-8); the input back when it can't be decoded; null gives null. */
    public static String decodeUrl(String text) {
        if (text == null) {
            return null;
        }
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }
}
