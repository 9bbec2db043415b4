/* Small replacement for the maker's utility library (outside code that can't be had),
 * written from the app's calls: a RelativeLayout whose height is set in code. */
package co.evrato.mercury.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** RelativeLayout measured at the height given to {@link #setHeight(int)} (when above 0). */
public class DynamicHeightRelativeLayout extends RelativeLayout {

    private int height;

    public DynamicHeightRelativeLayout(Context context) {
        super(context);
    }

    public DynamicHeightRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicHeightRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHeight(int px) {
        height = px;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (height > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
