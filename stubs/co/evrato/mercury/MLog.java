/* Small replacement for the maker's utility library (outside code that can't be had),
 * written from the app's calls: the app's logging helper. */
package co.evrato.mercury;

import android.util.Log;

/** Debug logging. */
public class MLog {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
