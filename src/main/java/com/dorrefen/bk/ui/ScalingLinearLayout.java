/*
 * A LinearLayout that scales itself and all its descendants when setScale gets new factors. Fixed
 * width and height values, margins and paddings are each multiplied, while WRAP_CONTENT and
 * MATCH_PARENT are left alone.
 */
package com.dorrefen.bk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

/**
 * Simple {@link android.widget.LinearLayout} that can be dynamically scaled.
 */
public class ScalingLinearLayout extends LinearLayout {
    private float scaleX = 1f;
    private float scaleY = 1f;

    public ScalingLinearLayout(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScalingLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //applying scale to the view and all its child views
    private void applyScale(View view, float scaleX, float scaleY) {
        // Assumes every view visited already has layout params.
        ViewGroup.LayoutParams params = view.getLayoutParams();

        //layout params sizes might have predefined values instead of WRAP_CONTENT and MATCH_PARENT
        if (params.height != LayoutParams.WRAP_CONTENT && params.height != LayoutParams.MATCH_PARENT) {
            // WRAP_CONTENT and MATCH_PARENT are negative sentinel values, and scaling them would
            // break them. Fixed sizes are int, so the product is truncated: 101 px * 0.5 gives 50.
            params.height *= scaleY;
        }

        if (params.width != LayoutParams.WRAP_CONTENT && params.width != LayoutParams.MATCH_PARENT) {
            params.width *= scaleX;
        }

        if (params instanceof MarginLayoutParams) {
            MarginLayoutParams mParams = (MarginLayoutParams) params;
            mParams.leftMargin *= scaleX;
            mParams.topMargin *= scaleY;
            mParams.rightMargin *= scaleX;
            mParams.bottomMargin *= scaleY;
        }

        view.setLayoutParams(params);

        // Padding is truncated the same way: 15 px * 0.5 gives 7.
        view.setPadding((int) (view.getPaddingLeft() * scaleX), (int) (view.getPaddingTop() * scaleY),
                (int) (view.getPaddingRight() * scaleX), (int) (view.getPaddingBottom() * scaleY));

        //recursive layout elements
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                applyScale(((ViewGroup) view).getChildAt(i), scaleX, scaleY);
            }
        }
    }

    public void setScale(float scaleX, float scaleY) {
        // The factors multiply the current sizes, not the original ones. With width 200,
        // setScale(0.5, 0.5) then setScale(0.8, 0.8) gives 100, then 80. Calling with the same
        // factors as last time does nothing, and the fields start at 1, so setScale(1, 1) on a
        // fresh layout does nothing.
        if (this.scaleX != scaleX || this.scaleY != scaleY) {
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            applyScale(this, scaleX, scaleY);
        }
    }
}
