package co.evrato.fancompanion.react.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.mercury.tools.HtmlTools;

import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.base.Element;

/**
 * Base of the element detail screens. The real screens are React Native views; React Native is an
 * engine that is not run here, so this plain stand-in shows the element's title on an opaque,
 * clickable background (taps never fall through to the grid underneath).
 */
public class BaseReactFragment extends Fragment {
    private Bundle appSpecificOptions;
    private Event event;
    private Element element;
    private boolean isTablet;
    private boolean hasPoints;

    public void setAppSpecificOptions(Bundle options) {
        this.appSpecificOptions = options;
    }

    /**
     * Called before the fragment is added. The third flag is passed on by the caller (always false
     * there) and not used by the stand-in.
     */
    public void setData(Event event, Element element, boolean b, boolean isTablet, boolean hasPoints) {
        this.event = event;
        this.element = element;
        this.isTablet = isTablet;
        this.hasPoints = hasPoints;
    }

    public Event getEvent() {
        return event;
    }

    public Element getElement() {
        return element;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_react_element, container, false);
        ((TextView) view.findViewById(R.id.element_title)).setText(getTitle());
        return view;
    }

    /**
     * First non-empty of the short title, the title text, the question's short title and the
     * question's image text, URL-decoded. Empty when there is no element.
     */
    private String getTitle() {
        if (element == null) {
            return "";
        }
        String[] candidates = new String[]{
                LViSBridge.Parser.getShortTitle(element),
                LViSBridge.Parser.getDataTitleText(element),
                LViSBridge.Parser.getQuestionShortTitle(element),
                LViSBridge.Parser.getQuestionImageText(element)
        };
        for (String candidate : candidates) {
            if (!TextUtils.isEmpty(candidate)) {
                return HtmlTools.decodeUrl(candidate);
            }
        }
        return "";
    }
}
