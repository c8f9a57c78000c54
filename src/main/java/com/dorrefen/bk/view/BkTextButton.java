/*
 * A button that takes its typeface from an integer attribute in its XML and looks it up in the
 * ResourceManager, keeping the style of the typeface it already had. It also carries an item id
 * that callers set and read back.
 */
package com.dorrefen.bk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.TypefaceManager;

import app.support.ResourceIds;

public class BkTextButton extends AppCompatButton {
  private int itemId;

  public BkTextButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.TOOLBAR_ATTRS);
    if (typedArray == null) {
      return;
    }
    // Without the attribute, the body typeface key is used.
    int typefaceId = typedArray.getInt(ResourceIds.VIEW_LIST, TypefaceManager.BODY_KEY);
    typedArray.recycle();
    Typeface typeface = ResourceManager.getInstance().getTypeface(typefaceId);
    if (typeface == null) {
      return;
    }
    Typeface oldTypeface = getTypeface();
    // The old style, such as bold, carries over; a missing typeface counts as normal.
    int style = oldTypeface == null ? Typeface.NORMAL : oldTypeface.getStyle();
    setTypeface(typeface, style);
  }

  public int getItemId() {
    return itemId;
  }

  public void setItemId(int itemId) {
    this.itemId = itemId;
  }
}
