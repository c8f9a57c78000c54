/*
 * A text view that swaps in a typeface chosen by an integer attribute and supplied by the
 * ResourceManager, keeping its current style. Both constructors run the same lookup, so subclasses
 * that pass a default style, such as the scaled text view, get the typeface too.
 */
package com.dorrefen.bk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.TypefaceManager;

import app.support.ResourceIds;

public class BkTextView extends AppCompatTextView {

  public BkTextView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    applyTypeface(context, attrs);
  }

  public BkTextView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    applyTypeface(context, attrs);
  }

  private void applyTypeface(Context context, AttributeSet attrs) {
    // In the layout editor preview no lookup happens and the default typeface stays.
    if (isInEditMode()) return;
    TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.TOOLBAR_ATTRS);
    if (typedArray == null) {
      return;
    }
    final int typefaceId = typedArray.getInt(ResourceIds.VIEW_LIST, TypefaceManager.BODY_KEY);
    typedArray.recycle();
    Typeface typeface = ResourceManager.getInstance().getTypeface(typefaceId);
    // When no typeface comes back, the view keeps its current one.
    if (typeface == null) {
      return;
    }
    Typeface oldTypeface = getTypeface();
    int style = oldTypeface == null ? Typeface.NORMAL : oldTypeface.getStyle();
    setTypeface(typeface, style);
  }
}
