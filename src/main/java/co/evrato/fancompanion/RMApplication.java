package co.evrato.fancompanion;

import android.app.Application;

import co.evrato.fancompanion.react.ReactBridge;
import co.evrato.mercury.tools.PrefsTools;

/**
 * The application: holds the app-wide tablet flag, the analytics tracker and the React bridge.
 */
public class RMApplication extends Application {

    public static boolean isTablet;
    public static GATracker globalTracker;
    public static ReactBridge reactBridge;

    @Override
    public void onCreate() {
        super.onCreate();
        isTablet = getResources().getBoolean(R.bool.is_tablet);
        globalTracker = new GATracker();
        reactBridge = new ReactBridge();
        PrefsTools.init(this);
    }
}
