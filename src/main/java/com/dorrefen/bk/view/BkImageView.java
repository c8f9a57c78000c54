package com.dorrefen.bk.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView extension.
 * Handles automatic alpha transparency fade (0.5f) when toggled enabled/disabled.
 */
public class BkImageView extends AppCompatImageView {

    public BkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only opacity changes. The enabled state and click handling are left as they were.
        setAlpha(enabled ? 1.0f : 0.5f);
    }
}
