package co.evrato.fancompanion.util;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.Iterator;

import co.evrato.fancompanion.model.GridCell;
import co.evrato.mercury.tools.DeviceTools;

/**
 * Fills a container with the reaction counts of an element, one "name count" label each.
 */
public class ReactionsHelper {

    private ReactionsHelper() {
    }

    /**
     * The container is cleared first; null reactions leave it empty. The cell is not read.
     */
    public static void renderReactions(Context ctx, ViewGroup container, JSONObject reactions, GridCell cell, boolean large) {
        if (container == null) {
            return;
        }
        container.removeAllViews();
        if (reactions == null) {
            return;
        }
        int padding = (int) DeviceTools.dpToPx(6);
        Iterator<String> keys = reactions.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            TextView label = new TextView(ctx);
            label.setText(key + " " + reactions.optString(key));
            label.setTextColor(Color.WHITE);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, large ? 18 : 12);
            label.setPadding(padding, 0, padding, 0);
            container.addView(label);
        }
    }
}
