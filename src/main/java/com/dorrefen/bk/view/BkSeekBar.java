package com.dorrefen.bk.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * SeekBar of the resource cells; a recycled cell resets it to an empty range.
 */
public class BkSeekBar extends AppCompatSeekBar {

    public BkSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Clears the progress and the range. */
    public void reset() {
        setProgress(0);
        setMax(0);
    }
}
