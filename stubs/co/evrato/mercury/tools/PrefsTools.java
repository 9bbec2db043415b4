/* Small replacement for the maker's utility library (outside code that can't be had),
 * written from the app's calls: reading app preferences. */
package co.evrato.mercury.tools;

import android.content.Context;
import android.preference.PreferenceManager;

/** Default SharedPreferences access; init once at start. */
public class PrefsTools {

    private static Context context;

    public static void init(Context ctx) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    /** The stored string, null when absent or before init. */
    public static String readString(String key) {
        if (context == null) {
            return null;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }
}
