/*
 * Text span that draws and measures its run with a given Typeface object rather than a family
 * name. Any style the paint's previous typeface had but the new one lacks is faked on the paint.
 */
package com.dorrefen.bk.engine.parsing;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {

    private Typeface typeface;

    private static void applyTypeface(Paint paint, Typeface tf) {
        int oldStyle;
        Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        // Keeps the styles the old typeface had that tf lacks. For example, an old BOLD|ITALIC (3)
        // over a plain tf (0) gives 3, so fake bold and a -0.25 skew are both applied. A null old
        // typeface counts as style 0.
        int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(tf);
    }

    @Override
    public Typeface getTypeface() {
        return this.typeface;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }

    protected CustomTypefaceSpan() {
        // Gives TypefaceSpan a null family. Drawing uses the stored typeface through
        // applyTypeface, which needs that typeface to be non-null.
        super((String) null);
    }

    public CustomTypefaceSpan(Typeface typeface) {
        this();
        this.typeface = typeface;
    }
}
