/* Small replacement for the maker's utility library (outside code that can't be had),
 * written from the app's calls: a TextView whose web links can be tapped. */
package co.evrato.mercury.views;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

/** TextView that turns web addresses into tappable links. */
public class LinkedTextView extends TextView {

    public LinkedTextView(Context context) {
        super(context);
        init();
    }

    public LinkedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LinkedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setAutoLinkMask(Linkify.WEB_URLS);
        setLinksClickable(true);
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
