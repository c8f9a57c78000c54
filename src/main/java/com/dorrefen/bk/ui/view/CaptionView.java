/*
 * A centered caption text view with a fixed text style and side margins that shows one compound
 * icon on a chosen side and can count up in steps. start stores the target and step count, resets
 * the counter and shows 0. Each advance then shows maxValue / step * counter, capped at maxValue,
 * and increments the counter. advance needs a prior start with a nonzero step, since otherwise the
 * division is by zero and throws.
 */
package com.dorrefen.bk.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.view.basic.BkTextView;

public class CaptionView extends BkTextView {

    private int maxValue;
    private int step;
    private int counter;

    public CaptionView(Context context) {
        this(context, null);
    }

    public CaptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setGravity(Gravity.CENTER);
        // These are LinearLayout params, so the margins take effect when the parent is a
        // LinearLayout.
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = getContext().getResources().getDimensionPixelSize(R.dimen.element_margin);
        layout.setMargins(margin, 0, margin, 0);
        this.setLayoutParams(layout);
        this.setTextAppearance(context, R.style.text_caption);
    }

    /**
     * @param position
     *         position of the icon, according to {@link #setCompoundDrawable(int, int)}
     */
    public void setTextAndIcon(int iconResID, CharSequence text, int position) {
        // Null or empty text keeps the current text, so the call then changes only the icon.
        if (text != null && !"".equals(text)) {
            setText(text);
        }
        setCompoundDrawable(iconResID, position);
    }

    public void setIconAndText(int iconResId, CharSequence text) {
        // Position 0 places the icon above the text.
        setTextAndIcon(iconResId, text, 0);
    }

    /**
     * @param position
     *         <ul>
     *         <li>0 - Top
     *         <li>1 - Bottom
     *         <li>2 - Left
     *         <li>3 - Right
     */
    public void setCompoundDrawable(int iconResID, int position) {
        // Ids of zero or below are skipped and the existing drawables stay. A position outside 0
        // to 3 also sets nothing. Otherwise the other three sides are cleared.
        if (iconResID > 0) {
            Drawable icon = getContext().getResources().getDrawable(iconResID);
            switch (position) {
            case 0:
                this.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
                break;
            case 1:
                this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, icon);
                break;
            case 2:
                this.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                break;
            case 3:
                this.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
                break;
            }
        }
    }

    /**
     * The CaptionView doesn't like to be disabled.
     */
    @Override
    public void setEnabled(boolean enable) {
    }

    /**
     * Resets counter, so a repeated start counts up from zero again.
     */
    public void start(int max, int step) {
        this.maxValue = max;
        this.step = step;
        this.counter = 0;
        setText(String.valueOf(0));
    }

    public void advance() {
        // Integer division happens first. For start(100, 3) the step is 33, so successive calls
        // show 0, 33, 66, 99 and then 132 capped to 100.
        int value = maxValue / step * counter;
        setText(String.valueOf(value > maxValue ? maxValue : value));
        counter++;
    }
}
