/*
 * A TextView that, after measuring, replaces plain integer text wider than its measured width with
 * the value in thousands followed by "k".
 */
package com.dorrefen.bk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class NumberAbbreviationTextView extends TextView {

    public NumberAbbreviationTextView(Context context) {
        super(context);
    }

    public NumberAbbreviationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberAbbreviationTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // numbers above 9999 that don't fit are shown in thousands, e.g. 12345 -> 12k
        String value = this.getText().toString();
        float width = getPaint().measureText(value);
        // Only overflowing text is changed. Text that is not a plain integer fails to parse and
        // stays as it is.
        if (width > this.getMeasuredWidth()) {
            try {
                int intValue = Integer.parseInt(value);
                // The division truncates, so 99999 becomes "99k", and values up to 9999 stay
                // unchanged even when they overflow.
                if (intValue > 9999) {
                    StringBuilder newValue = new StringBuilder();
                    newValue.append(intValue / 1000);
                    newValue.append("k");

                    // On a later measure pass the shortened text contains "k", fails to parse and
                    // is left alone, so it is never abbreviated twice.
                    this.setText(newValue.toString());
                }
            } catch (NumberFormatException ignored) {
            }
        }
    }

}
