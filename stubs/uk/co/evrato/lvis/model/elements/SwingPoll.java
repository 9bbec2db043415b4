/* Stand-in for the LViS SDK (outside code that can't be had), written from the app's calls. */
package uk.co.evrato.lvis.model.elements;

import com.google.gson.JsonObject;

import uk.co.evrato.lvis.model.elements.base.Diametric;

/**
 * A swing poll ("swing_poll"): a diametric element.
 */
public class SwingPoll extends Diametric {

    public SwingPoll(JsonObject json) {
        super(json);
    }
}
