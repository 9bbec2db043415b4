/* Small replacement for the maker's utility library (outside code that can't be had),
 * written from the app's calls: screen sizes. */
package co.evrato.mercury.tools;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/** Screen density and size. */
public class DeviceTools {

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /** The metrics of the default display (the context's resources when there is no window manager). */
    public static DisplayMetrics getDeviceMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = context == null ? null : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null && wm.getDefaultDisplay() != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        } else {
            metrics.setTo(context != null ? context.getResources().getDisplayMetrics()
                    : Resources.getSystem().getDisplayMetrics());
        }
        return metrics;
    }
}
