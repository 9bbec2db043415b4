package co.evrato.fancompanion.util;

import android.content.Context;

import co.evrato.mercury.tools.DeviceTools;

/**
 * Layout sizes shared by the screens.
 */
public class GlobalHelper {

    private GlobalHelper() {
    }

    /**
     * The tablet grid panel takes two fifths of the screen width, e.g. 1024 px of 2560 px.
     */
    public static int getTabletLeftPanelWidth(Context ctx) {
        return DeviceTools.getDeviceMetrics(ctx).widthPixels * 2 / 5;
    }
}
