package co.evrato.fancompanion.lvis;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.elements.base.Element;

/**
 * Static access to the app settings that come with the LViS feed ("settings"), and to the
 * element tags. JSON keys are the field names of the classes below.
 */
public class AppSettings {

    public static class Contestant {
        public String name;
        public String tag;
        public String image;
        public String state;
        public boolean show_in_filter;
    }

    public static class Promo {
        public boolean hero;
        public String image;
        public String uri;
    }

    public static class MenuItem {
        public String type;
        public String caption;
        public String uri;
        public String webviewUrl;
        public String target;
    }

    public static class XploreMenuItem extends MenuItem {
        public String image;
        public boolean secret;
        public List<MenuItem> subItems;
    }

    private AppSettings() {
    }

    private static JsonElement get(String key) {
        JsonElement value = LViS.getInstance().getSettings().get(key);
        return value == null || value.isJsonNull() ? null : value;
    }

    /**
     * Null when absent; arrays and objects come back as their JSON text.
     */
    public static String getString(String key) {
        JsonElement value = get(key);
        if (value == null) {
            return null;
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /**
     * True for the boolean true or the string "true"; anything else is false.
     */
    public static boolean getBoolean(String key) {
        JsonElement value = get(key);
        return value != null && value.isJsonPrimitive() && "true".equals(value.getAsString());
    }

    public static List<Contestant> getContestants() {
        return parseList(get("contestants"), new TypeToken<List<Contestant>>() {}.getType());
    }

    public static Contestant getContestantByTag(String tag) {
        for (Contestant contestant : getContestants()) {
            if (contestant != null && contestant.tag != null && contestant.tag.equalsIgnoreCase(tag)) {
                return contestant;
            }
        }
        return null;
    }

    /**
     * The element's custom field "tags" (a JSON array of strings); empty when absent or invalid.
     */
    public static List<String> getElementTags(Element element) {
        if (element == null) {
            return new ArrayList<>();
        }
        return parseList(element.getCustomFields().get("tags"), new TypeToken<List<String>>() {}.getType());
    }

    public static Promo getPromo() {
        JsonElement value = get("promo");
        if (value == null) {
            return null;
        }
        try {
            return new Gson().fromJson(value, Promo.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static List<XploreMenuItem> getXploreMenu() {
        return parseList(get("xplore_menu"), new TypeToken<List<XploreMenuItem>>() {}.getType());
    }

    private static <T> List<T> parseList(JsonElement value, Type type) {
        List<T> list = null;
        if (value != null) {
            try {
                list = new Gson().fromJson(value, type);
            } catch (JsonParseException e) {
                list = null;
            }
        }
        return list != null ? list : new ArrayList<T>();
    }
}
