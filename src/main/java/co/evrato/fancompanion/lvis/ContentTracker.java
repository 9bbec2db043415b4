package co.evrato.fancompanion.lvis;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.base.Element;

/**
 * Keeps the latest reaction counts per element id, fed by LViS element updates, and tells
 * {@link #cacheObserver} which elements changed (a List of Element; the Observable is null).
 */
public class ContentTracker {

    public static Observer cacheObserver;

    private static final Map<Long, JSONObject> reactions = new HashMap<>();

    private ContentTracker() {
    }

    /**
     * The latest counts for the element: the tracked value, else the element's own reactions.
     * Null when neither can be had; never throws.
     */
    public static JSONObject getReactionsResults(Event event, Element element) {
        if (element == null) {
            return null;
        }
        JSONObject tracked = reactions.get(element.getId());
        if (tracked != null) {
            return tracked;
        }
        return toJSONObject(element.getReactions());
    }

    /**
     * Stores the element's reactions; when they differ from the stored ones the observer hears
     * of it.
     */
    public static void update(Element element) {
        if (element == null) {
            return;
        }
        JSONObject latest = toJSONObject(element.getReactions());
        if (latest == null) {
            return;
        }
        JSONObject previous = reactions.put(element.getId(), latest);
        boolean changed = previous == null || !previous.toString().equals(latest.toString());
        if (changed && cacheObserver != null) {
            List<Element> elements = new ArrayList<>();
            elements.add(element);
            cacheObserver.update(null, elements);
        }
    }

    private static JSONObject toJSONObject(JsonObject json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            return null;
        }
    }
}
