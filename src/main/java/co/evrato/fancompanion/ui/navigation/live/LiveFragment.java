/*
 * setEvent has to come before onCreate: it stores the event and takes the page URL from the
 * event's custom fields. onCreate then subscribes to that event through the LViS singleton and
 * logs the result. It also registers an event callback in which only the state change does
 * anything: FINISHED is forwarded to the listener. onDestroy clears the listener, so a state
 * change that arrives after the screen is gone reports nothing.
 */
package co.evrato.fancompanion.ui.navigation.live;

import android.os.Bundle;
import android.util.Log;

import co.evrato.mercury.fragm.SimpleWebViewFragment;

import com.google.gson.JsonElement;

import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.base.Element;
import uk.co.evrato.lvis.util.ResultCallback;

/**
 * The live event screen: the event's stream page (custom field "stream_url"). It subscribes to the
 * event and tells its listener when the event reaches FINISHED.
 */
public class LiveFragment extends SimpleWebViewFragment {
    private static final String logTag = "LiveFragment";

    /**
     * Called each time the event reports FINISHED while a listener is set.
     */
    public interface OnEventFinishListener {
        void onFinish();
    }

    /**
     * Set by setEvent; while it is null, onCreate neither subscribes nor registers a callback.
     */
    private Event event;
    private OnEventFinishListener onEventFinishListener;

    public void setOnEventFinishListener(OnEventFinishListener listener) {
        this.onEventFinishListener = listener;
    }

    /** Called before the fragment is added; loads the event's stream page when it has one. */
    public void setEvent(Event e) {
        this.event = e;
        String url = getStreamUrl(e);
        // Without a usable stream_url, the page URL is left as it was.
        if (url != null) {
            setUrl(url);
        }
    }

    /**
     * Null for a null event, missing custom fields, a missing key or a non-primitive value such as
     * an object or array; a numeric primitive comes back as its text.
     */
    private static String getStreamUrl(Event e) {
        if (e == null || e.getCustomFields() == null) {
            return null;
        }
        JsonElement value = e.getCustomFields().get("stream_url");
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (event == null) {
            return;
        }
        // A final copy for the anonymous callbacks, which log its name and are tied to this event.
        final Event e = event;
        LViS.getInstance().subscribe(e, new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                Log.i(logTag, "subscribe event=" + e.getName() + " onSuccess");
            }

            @Override
            public void onFailed(String s) {
                Log.i(logTag, "subscribe event=" + e.getName() + " onFailed error=" + s);
            }
        });
        // The callback stays registered on the event after this fragment is destroyed.
        e.registerCallback(new Event.Callback() {
            @Override
            public void onUpdated() {
            }

            @Override
            public void onElementPublished(Element element) {
            }

            @Override
            public void onElementUpdated(Element element) {
            }

            @Override
            public void onElementRevoked(Element element) {
            }

            @Override
            public void onStateChanged(Event.State state) {
                Log.i(logTag, "event=" + e.getName() + " onStateChanged state=" + state);
                // The listener is read at the time of the change, so after onDestroy has cleared
                // it, FINISHED is only logged.
                if (state == Event.State.FINISHED && onEventFinishListener != null) {
                    onEventFinishListener.onFinish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Event callbacks can't be removed one by one, so a closed screen just stops reporting.
        onEventFinishListener = null;
    }
}
