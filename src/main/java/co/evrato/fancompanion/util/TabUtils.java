package co.evrato.fancompanion.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Styles the text of TabLayout tabs: the selected one bold, the others regular. No asset fonts
 * are shipped, so the system typefaces are used.
 */
public class TabUtils {

    private TabUtils() {
    }

    public static void applyFontAndSpacing(AssetManager assets, TabLayout tabs, int selected, boolean spacing) {
        if (tabs == null || tabs.getChildCount() == 0) {
            return;
        }
        // A TabLayout holds one strip whose children are the tab views, each with a TextView.
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        for (int i = 0; i < tabs.getTabCount() && i < strip.getChildCount(); i++) {
            TextView text = findTextView(strip.getChildAt(i));
            if (text == null) {
                continue;
            }
            text.setTypeface(i == selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            if (spacing) {
                text.setLetterSpacing(0.05f);
            }
        }
    }

    private static TextView findTextView(View tabView) {
        if (tabView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) tabView;
            for (int j = 0; j < group.getChildCount(); j++) {
                if (group.getChildAt(j) instanceof TextView) {
                    return (TextView) group.getChildAt(j);
                }
            }
        }
        return null;
    }
}
