package co.evrato.fancompanion.model;

import com.google.gson.JsonObject;

import co.evrato.fancompanion.lvis.AppSettings;
import uk.co.evrato.lvis.model.elements.base.Element;

/**
 * The app promo from the settings, dressed as an element (id -1, no custom fields) so it can sit
 * in the grid as its first cell.
 */
public class Promo extends Element {

    private final AppSettings.Promo promo;

    public Promo(AppSettings.Promo promo) {
        super(syntheticJson());
        this.promo = promo;
    }

    private static JsonObject syntheticJson() {
        JsonObject json = new JsonObject();
        json.addProperty("id", -1);
        return json;
    }

    public AppSettings.Promo getPromo() {
        return promo;
    }
}
