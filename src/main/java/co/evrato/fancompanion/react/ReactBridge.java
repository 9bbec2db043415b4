package co.evrato.fancompanion.react;

import android.util.Log;

/**
 * Stand-in for the bridge to React Native: React Native is an engine that is not run here, so
 * this plain class only logs the event it would send.
 */
public class ReactBridge {

    private static final String logTag = "ReactBridge";

    public void sendSSTOWillShow() {
        Log.i(logTag, "would send event: SSTOWillShow");
    }
}
