/* Small replacement for the maker's utility library (outside code that can't be had),
 * written from the app's calls: fixing and opening web addresses. */
package co.evrato.mercury.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.util.Log;

/** Web address helpers. */
public class UrlTools {

    private static final String TAG = "UrlTools";

    /** Null-safe; a scheme-relative "//host/x" becomes "https://host/x". */
    public static String fixUrl(String url) {
        if (url == null) {
            return null;
        }
        url = url.trim();
        return url.startsWith("//") ? "https:" + url : url;
    }

    /** Opens the address in a custom tab with the given toolbar colour. */
    public static void openUrlInternally(Context context, String url, int colorRes) {
        if (context == null || url == null) {
            return;
        }
        try {
            CustomTabsIntent tab = new CustomTabsIntent.Builder()
                    .setToolbarColor(ContextCompat.getColor(context, colorRes))
                    .build();
            if (!(context instanceof Activity)) {
                tab.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            tab.launchUrl(context, Uri.parse(fixUrl(url)));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No app opens " + url, e);
        }
    }

    /** Hands the address to whatever app views it. */
    public static void openUrlExternally(Context context, String url) {
        if (context == null || url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fixUrl(url)));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No app opens " + url, e);
        }
    }
}
