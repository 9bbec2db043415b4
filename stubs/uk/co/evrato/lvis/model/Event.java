/* Stand-in for the LViS SDK (outside code that can't be had), written from the app's calls. */
package uk.co.evrato.lvis.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import uk.co.evrato.lvis.model.elements.base.Element;

/**
 * An LViS event read from the feed: id, name, state, custom fields and elements. While it is
 * subscribed, LViS applies each newer version of it here and reports the changes to its callbacks.
 */
public class Event {

    public enum State { UPCOMING, ACTIVE, FINISHED }

    /** Told about changes of a subscribed event (on the main looper). */
    public interface Callback {
        void onUpdated();

        void onElementPublished(Element e);

        void onElementUpdated(Element e);

        void onElementRevoked(Element e);

        void onStateChanged(State s);
    }

    private final long id;
    private String name;
    private State state;
    private JsonObject customFields;
    private final List<Element> elements = new ArrayList<Element>();
    private final List<Callback> callbacks = new ArrayList<Callback>();

    public Event(JsonObject json) {
        id = json.has("id") ? json.get("id").getAsLong() : 0;
        name = nameOf(json);
        state = stateOf(json);
        customFields = customFieldsOf(json);
        elements.addAll(elementsOf(json));
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public State getState() {
        return state;
    }

    public JsonObject getCustomFields() {
        return customFields;
    }

    /** The event's elements in feed order (the live list; LViS changes it in place). */
    public List<Element> getElements() {
        return elements;
    }

    public void registerCallback(Callback c) {
        synchronized (callbacks) {
            callbacks.add(c);
        }
    }

    /** Drops all callbacks. */
    public void unsubscribe() {
        synchronized (callbacks) {
            callbacks.clear();
        }
    }

    /** Tells the callbacks the current state (what the server sends on subscribe). */
    public void reportState() {
        for (Callback c : callbacksCopy()) {
            c.onStateChanged(state);
        }
    }

    /**
     * Takes the feed's newer version of this event: updates it in place and reports new,
     * changed and gone elements, changed name or custom fields, and a changed state.
     */
    public void apply(JsonObject json) {
        List<Element> fresh = elementsOf(json);
        Map<Long, Element> old = new HashMap<Long, Element>();
        for (Element e : elements) {
            old.put(e.getId(), e);
        }
        List<Element> merged = new ArrayList<Element>();
        List<Element> published = new ArrayList<Element>();
        List<Element> updated = new ArrayList<Element>();
        Set<Long> freshIds = new HashSet<Long>();
        for (Element e : fresh) {
            freshIds.add(e.getId());
            Element before = old.get(e.getId());
            if (before == null) {
                published.add(e);
                merged.add(e);
            } else if (!before.getJson().equals(e.getJson())) {
                updated.add(e);
                merged.add(e);
            } else {
                merged.add(before);
            }
        }
        List<Element> revoked = new ArrayList<Element>();
        for (Element e : elements) {
            if (!freshIds.contains(e.getId())) {
                revoked.add(e);
            }
        }
        elements.clear();
        elements.addAll(merged);

        String newName = nameOf(json);
        JsonObject newFields = customFieldsOf(json);
        boolean fieldsChanged = !(newName == null ? name == null : newName.equals(name))
                || !newFields.equals(customFields);
        name = newName;
        customFields = newFields;
        State newState = stateOf(json);
        boolean stateChanged = newState != state;
        state = newState;

        for (Callback c : callbacksCopy()) {
            for (Element e : published) {
                c.onElementPublished(e);
            }
            for (Element e : updated) {
                c.onElementUpdated(e);
            }
            for (Element e : revoked) {
                c.onElementRevoked(e);
            }
            if (fieldsChanged) {
                c.onUpdated();
            }
            if (stateChanged) {
                c.onStateChanged(state);
            }
        }
    }

    private List<Callback> callbacksCopy() {
        synchronized (callbacks) {
            return new ArrayList<Callback>(callbacks);
        }
    }

    private static String nameOf(JsonObject json) {
        JsonElement v = json.get("name");
        return v != null && v.isJsonPrimitive() ? v.getAsString() : null;
    }

    private static State stateOf(JsonObject json) {
        JsonElement v = json.get("state");
        if (v != null && v.isJsonPrimitive()) {
            for (State s : State.values()) {
                if (s.name().equalsIgnoreCase(v.getAsString())) {
                    return s;
                }
            }
        }
        return State.UPCOMING;
    }

    private static JsonObject customFieldsOf(JsonObject json) {
        JsonElement v = json.get("custom_fields");
        return v != null && v.isJsonObject() ? v.getAsJsonObject() : new JsonObject();
    }

    private static List<Element> elementsOf(JsonObject json) {
        List<Element> list = new ArrayList<Element>();
        JsonElement v = json.get("elements");
        if (v != null && v.isJsonArray()) {
            JsonArray array = v.getAsJsonArray();
            for (JsonElement item : array) {
                if (item.isJsonObject()) {
                    list.add(Element.fromJson(item.getAsJsonObject()));
                }
            }
        }
        return list;
    }
}
