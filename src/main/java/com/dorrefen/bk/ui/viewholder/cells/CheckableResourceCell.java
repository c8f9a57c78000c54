package com.dorrefen.bk.ui.viewholder.cells;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import app.callback2.Action;

/**
 * A resource cell (an amount within a range) with an icon and a check box: the player sets the
 * amount and checks the row to apply it. Optional separator lines above and below.
 */
public class CheckableResourceCell extends ResourceCell {

  private CheckBox checkBox;
  private View topSeparator;
  private View bottomSeparator;
  private Action onCheckedAction;

  @Override
  public View createView(LayoutInflater inflater, ViewGroup parent) {
    View view = super.createView(inflater, parent);
    checkBox = new CheckBox(view.getContext());
    checkBox.setOnCheckedChangeListener((button, checked) -> {
      if (onCheckedAction != null) {
        onCheckedAction.call();
      }
    });
    topSeparator = createSeparator(view);
    bottomSeparator = createSeparator(view);
    if (contentView instanceof ViewGroup) {
      ViewGroup content = (ViewGroup) contentView;
      content.addView(topSeparator, 0);
      content.addView(checkBox);
      content.addView(bottomSeparator);
    }
    return view;
  }

  private static View createSeparator(View parent) {
    View separator = new View(parent.getContext());
    separator.setBackgroundColor(Color.LTGRAY);
    separator.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
    separator.setVisibility(View.GONE);
    return separator;
  }

  /** Resets the cell for reuse and makes it ready for a new range. */
  public void clear() {
    onCheckedAction = null;
    reset();
    initializeListeners2();
    checkBox.setChecked(false);
    setSeparators(false, false);
  }

  public void setIcon(int drawableRes) {
    showCaptionWithIcons(null, drawableRes, 0);
  }

  public void setOnCheckedAction(Action action) {
    onCheckedAction = action;
  }

  public boolean isChecked() {
    return checkBox.isChecked();
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    if (checkBox != null) {
      checkBox.setEnabled(enabled);
    }
  }

  public void setSeparators(boolean top, boolean bottom) {
    topSeparator.setVisibility(top ? View.VISIBLE : View.GONE);
    bottomSeparator.setVisibility(bottom ? View.VISIBLE : View.GONE);
  }
}
