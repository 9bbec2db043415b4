/* Small replacement for the maker's utility library (outside code that can't be had),
 * written from the app's calls: number checks. */
package co.evrato.mercury.tools;

/** Number checks. */
public class DigitTools {

    /** True when the whole text is a long number. */
    public static boolean isLong(String text) {
        if (text == null) {
            return false;
        }
        try {
            Long.parseLong(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
