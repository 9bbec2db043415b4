/*
 * Builds its children in code from both constructors through init: a round dot in colorLive, then
 * a white single-line label. setMainText and startAnimation work only on those two children. The
 * bar's own padding and default colour are also set in init, after the superclass constructor has
 * applied any layout attributes.
 */
package co.evrato.fancompanion.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.evrato.fancompanion.R;

/**
 * The bar above the grid while a live event is on: a pulsing live dot and the event's name.
 */
public class LiveEventBar extends LinearLayout {
    /**
     * Created in init; startAnimation pulses it.
     */
    private View liveDot;
    /**
     * Created in init; setMainText writes to it.
     */
    private TextView mainText;

    public LiveEventBar(Context context) {
        super(context);
        init(context);
    }

    public LiveEventBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(12);
        // 12 dp at the sides and 8 dp at the top and bottom.
        setPadding(padding, dp(8), padding, dp(8));
        // A background from the layout wins over the default bar colour.
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.colorLiveBar));
        }

        // An oval drawn in a square 10 by 10 dp view, so the dot is a circle.
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(ContextCompat.getColor(context, R.color.colorLive));
        liveDot = new View(context);
        liveDot.setBackground(dot);
        LayoutParams dotParams = new LayoutParams(dp(10), dp(10));
        // An 8 dp gap between the dot and the text.
        dotParams.rightMargin = dp(8);
        addView(liveDot, dotParams);

        mainText = new TextView(context);
        mainText.setTextColor(Color.WHITE);
        mainText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mainText.setSingleLine(true);
        // A width of 0 with weight 1 makes the label take all the width left after the dot and its
        // margin; single line keeps a long name from growing the bar.
        addView(mainText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    private int dp(float value) {
        // The cast truncates toward zero, e.g. 10 dp at density 1.5 gives 15 px and 12 dp at
        // density 2.625 gives 31 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setMainText(String text) {
        mainText.setText(text);
    }

    /** Pulses the live dot until another animation replaces it. */
    public void startAnimation() {
        // Fades from full alpha to 0.2 in 700 ms and back again, so one full pulse takes 1.4 s.
        AlphaAnimation pulse = new AlphaAnimation(1f, 0.2f);
        pulse.setDuration(700);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        // The pulse runs on the dot only; calling this again starts a fresh pulse on it.
        liveDot.startAnimation(pulse);
    }
}
