/* Stand-in for the LViS SDK (outside code that can't be had), written from the app's calls. */
package uk.co.evrato.lvis.model.elements.base;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import uk.co.evrato.lvis.model.elements.Prediction;
import uk.co.evrato.lvis.model.elements.RegularPoll;
import uk.co.evrato.lvis.model.elements.SwingPoll;

/**
 * One piece of content of an event, read from its feed JSON. Equal by id.
 */
public class Element {

    private final JsonObject json;
    private final long id;
    private final long publishedAt;

    public Element(JsonObject json) {
        this.json = json != null ? json : new JsonObject();
        this.id = longField(this.json, "id");
        this.publishedAt = longField(this.json, "published_at");
    }

    /** Builds the element class named by the JSON's "kind". */
    public static Element fromJson(JsonObject json) {
        JsonElement kind = json.get("kind");
        String k = kind != null && kind.isJsonPrimitive() ? kind.getAsString() : "";
        switch (k) {
            case "poll":
                return new RegularPoll(json);
            case "quiz":
                return new Quiz(json);
            case "diametric":
                return new Diametric(json);
            case "swing_poll":
                return new SwingPoll(json);
            case "prediction":
                return new Prediction(json);
            default:
                return new Element(json);
        }
    }

    public long getId() {
        return id;
    }

    /** Publication time, epoch milliseconds. */
    public long getPublishedAt() {
        return publishedAt;
    }

    public JsonObject getCustomFields() {
        return objectField("custom_fields");
    }

    public JsonObject getQuestion() {
        return objectField("question");
    }

    public JsonObject getReactions() {
        return objectField("reactions");
    }

    /** The element's feed JSON as read (used to tell whether it changed). */
    public JsonObject getJson() {
        return json;
    }

    /** True when the feed's "state" says Stopped (the state-bearing kinds start out Started). */
    protected boolean isStopped() {
        JsonElement state = json.get("state");
        return state != null && state.isJsonPrimitive() && "Stopped".equalsIgnoreCase(state.getAsString());
    }

    private JsonObject objectField(String name) {
        JsonElement value = json.get(name);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
    }

    private static long longField(JsonObject json, String name) {
        JsonElement value = json.get(name);
        if (value == null || !value.isJsonPrimitive()) {
            return 0;
        }
        try {
            return value.getAsLong();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Element && ((Element) o).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "#" + id;
    }
}
