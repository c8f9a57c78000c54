/*
 * Image button that dims to half opacity and stops being clickable when disabled, and carries an
 * integer item id that stays -1 until setItemId is called.
 */
package com.dorrefen.bk.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * Custom appcompat ImageButton extension.
 * Handles opacity mapping for disabled states and carries integer tracking IDs (itemId).
 */
public class BkImageButton extends AppCompatImageButton {
    private int itemId;

    public BkImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Clickability follows the enabled flag, so re-enabling restores clicks as well as full
        // opacity.
        super.setClickable(enabled);
        setAlpha(enabled ? 1.0f : 0.5f);
    }

    public BkImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.itemId = -1;
    }

    public int getItemId() {
        return this.itemId;
    }

    public void setItemId(int id) {
        this.itemId = id;
    }
}
