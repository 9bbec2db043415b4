package co.evrato.fancompanion.util;

import co.evrato.fancompanion.lvis.LViSBridge;
import uk.co.evrato.lvis.model.elements.base.Element;

/**
 * Tells whether taking part in an element earns points.
 */
public class PointsHelper {

    private PointsHelper() {
    }

    /**
     * True when the element's custom field "has_points" is true (or "true").
     */
    public static boolean isElementHasPoints(Element element) {
        return "true".equals(LViSBridge.Parser.getCustomField(element, "has_points"));
    }
}
