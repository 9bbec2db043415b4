/* Small replacement for the maker's utility library (outside code that can't be had),
 * written from the app's calls: an ImageView as tall as its width times a ratio. */
package co.evrato.mercury.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** ImageView measured at height = width * ratio (when the ratio is above 0). */
public class SimpleAspectRatioImageView extends ImageView {

    private float aspectRatio;

    public SimpleAspectRatioImageView(Context context) {
        super(context);
    }

    public SimpleAspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleAspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Height to width, e.g. 0.5625 for 16:9. */
    public void setAspectRatio(float ratio) {
        if (ratio != aspectRatio) {
            aspectRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, (int) (width * aspectRatio));
        }
    }
}
