/* Stand-in for the LViS SDK (outside code that can't be had), written from the app's calls. */
package uk.co.evrato.lvis.model.elements;

import com.google.gson.JsonObject;

import uk.co.evrato.lvis.model.elements.base.Quiz;

/**
 * A prediction ("prediction"): a quiz element.
 */
public class Prediction extends Quiz {

    public Prediction(JsonObject json) {
        super(json);
    }
}
