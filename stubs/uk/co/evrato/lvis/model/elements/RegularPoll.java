/* Stand-in for the LViS SDK (outside code that can't be had), written from the app's calls. */
package uk.co.evrato.lvis.model.elements;

import com.google.gson.JsonObject;

import uk.co.evrato.lvis.model.elements.base.Element;

/**
 * A poll element; its state comes from the feed's "state" (Started unless it says Stopped).
 */
public class RegularPoll extends Element {

    public enum State { Started, Stopped }

    public RegularPoll(JsonObject json) {
        super(json);
    }

    public State getState() {
        return isStopped() ? State.Stopped : State.Started;
    }
}
