/* Small replacement for the maker's utility library (outside code that can't be had),
 * written from the app's calls: the height animation of expanding panels. */
package co.evrato.mercury.tools;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/** Animations. */
public class AnimationTools {

    /** Animates a view's layout height from fromHeight to toHeight (px). */
    public static class ResizeAnimation extends Animation {

        private final View view;
        private final int toHeight;
        private final int fromHeight;

        public ResizeAnimation(View view, int toHeight, int fromHeight) {
            this.view = view;
            this.toHeight = toHeight;
            this.fromHeight = fromHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                params.height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
                view.requestLayout();
            }
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }
}
