/* Stand-in for the LViS SDK (outside code that can't be had), written from the app's calls. */
package uk.co.evrato.lvis.model.elements.base;

import com.google.gson.JsonObject;

/**
 * A diametric element; its state comes from the feed's "state" (Started unless it says Stopped).
 */
public class Diametric extends Element {

    public enum State { Started, Stopped }

    public Diametric(JsonObject json) {
        super(json);
    }

    public State getState() {
        return isStopped() ? State.Stopped : State.Started;
    }
}
