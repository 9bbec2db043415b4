/* Small replacement for the maker's utility library (outside code that can't be had),
 * written from the app's calls: greying out images. */
package co.evrato.mercury.tools;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/** Image effects. */
public class BitmapTools {

    /** Draws the image in grey (saturation 0 colour filter). */
    public static void makeImageBlackWhite(ImageView imageView) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
    }
}
