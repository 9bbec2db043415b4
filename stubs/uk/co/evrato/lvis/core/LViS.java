/* Stand-in for the LViS SDK (outside code that can't be had), written from the app's calls. */
package uk.co.evrato.lvis.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.base.Element;
import uk.co.evrato.lvis.util.ResultCallback;

/**
 * The LViS client. Its "server" is a JSON feed (settings and events) at the path or URL in the
 * system property lvis.url, read afresh on every call. While events are subscribed the feed is
 * re-read every POLL_INTERVAL_MS on the main looper and the differences are applied to them.
 */
public class LViS {

    public static final long POLL_INTERVAL_MS = 3000;

    private static final String TAG = "LViS";
    private static final int MSG_POLL = 1;
    private static LViS instance;

    private final List<Event> subscribed = new ArrayList<Event>();
    private volatile JsonObject settings = new JsonObject();
    private Handler handler;

    public static synchronized LViS getInstance() {
        if (instance == null) {
            instance = new LViS();
        }
        return instance;
    }

    /** Reads the feed now; cb gets the List<Event> or the reason it could not be read. */
    public void loadEvents(ResultCallback cb) {
        JsonObject feed;
        try {
            feed = readFeed();
        } catch (Exception e) {
            Log.w(TAG, "loadEvents failed: " + e);
            cb.onFailed(String.valueOf(e));
            return;
        }
        List<Event> events = new ArrayList<Event>();
        for (JsonObject json : eventsOf(feed)) {
            events.add(new Event(json));
        }
        cb.onSuccess(events);
    }

    /** The feed's settings as last read (empty before the first read). */
    public JsonObject getSettings() {
        return settings;
    }

    /**
     * Subscribes to e: on the main looper cb hears whether the feed answers, then e's callbacks
     * get its state; from then on e follows the feed until unsubscribed.
     */
    public void subscribe(final Event e, final ResultCallback cb) {
        synchronized (subscribed) {
            if (!subscribed.contains(e)) {
                subscribed.add(e);
            }
        }
        Handler h = handler();
        if (!h.hasMessages(MSG_POLL)) {
            h.sendEmptyMessageDelayed(MSG_POLL, POLL_INTERVAL_MS);
        }
        h.post(new Runnable() {
            @Override
            public void run() {
                if (!isSubscribed(e)) {
                    return;
                }
                try {
                    readFeed();
                } catch (Exception ex) {
                    Log.w(TAG, "subscribe event=" + e.getId() + " failed: " + ex);
                    if (cb != null) {
                        cb.onFailed(String.valueOf(ex));
                    }
                    return;
                }
                if (cb != null) {
                    cb.onSuccess(e);
                }
                e.reportState();
            }
        });
    }

    /** Stops following e; polling ends when nothing is subscribed. */
    public void unsubscribe(Event e) {
        synchronized (subscribed) {
            subscribed.remove(e);
            if (!subscribed.isEmpty()) {
                return;
            }
        }
        handler().removeMessages(MSG_POLL);
    }

    /** The element was viewed (logged here). */
    public void view(Event e, Element el) {
        Log.i(TAG, "view event=" + (e != null ? e.getId() : null)
                + " element=" + (el != null ? el.getId() : null));
    }

    private void poll() {
        List<Event> events;
        synchronized (subscribed) {
            events = new ArrayList<Event>(subscribed);
        }
        if (events.isEmpty()) {
            return;
        }
        // The next tick is queued first, so a failure below does not end the polling.
        Handler h = handler();
        if (!h.hasMessages(MSG_POLL)) {
            h.sendEmptyMessageDelayed(MSG_POLL, POLL_INTERVAL_MS);
        }
        Map<Long, JsonObject> byId = new HashMap<Long, JsonObject>();
        try {
            for (JsonObject json : eventsOf(readFeed())) {
                if (json.has("id")) {
                    byId.put(json.get("id").getAsLong(), json);
                }
            }
        } catch (Exception ex) {
            Log.w(TAG, "poll: feed read failed: " + ex);
            return;
        }
        for (Event e : events) {
            JsonObject json = byId.get(e.getId());
            if (json != null && isSubscribed(e)) {
                e.apply(json);
            }
        }
    }

    private boolean isSubscribed(Event e) {
        synchronized (subscribed) {
            return subscribed.contains(e);
        }
    }

    private synchronized Handler handler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    poll();
                    return true;
                }
            });
        }
        return handler;
    }

    /** Reads and parses the feed, keeping its settings. */
    private JsonObject readFeed() throws IOException {
        String location = System.getProperty("lvis.url", "stubs/lvis-feed.json");
        InputStream in = location.contains("://") || location.startsWith("file:")
                ? new URL(location).openStream()
                : new FileInputStream(location);
        JsonElement root;
        try {
            Reader reader = new InputStreamReader(in, "UTF-8");
            root = JsonParser.parseReader(reader);
        } catch (RuntimeException e) {
            throw new IOException("bad feed " + location + ": " + e.getMessage(), e);
        } finally {
            in.close();
        }
        if (!root.isJsonObject()) {
            throw new IOException("feed " + location + " is not a JSON object");
        }
        JsonObject feed = root.getAsJsonObject();
        JsonElement s = feed.get("settings");
        settings = s != null && s.isJsonObject() ? s.getAsJsonObject() : new JsonObject();
        return feed;
    }

    private static List<JsonObject> eventsOf(JsonObject feed) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        JsonElement v = feed.get("events");
        if (v != null && v.isJsonArray()) {
            for (JsonElement item : v.getAsJsonArray()) {
                if (item.isJsonObject()) {
                    list.add(item.getAsJsonObject());
                }
            }
        }
        return list;
    }
}
