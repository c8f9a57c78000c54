/*
 * Holds one row of an account section: title, subtitle, an int order and an optional click
 * listener. performAction runs the listener with a null view and does nothing without one, and
 * hasAction tells callers whether a listener is set.
 */
package account;

import android.view.View;

import androidx.annotation.Nullable;

public class ActionItem {

  @Nullable
  private View.OnClickListener action;
  private CharSequence title;
  private int order;

  public void setAction(@Nullable final View.OnClickListener action) {
    this.action = action;
  }

  public void setTitle(CharSequence title) {
    this.title = title;
  }

  public boolean hasAction() {
    return action != null;
  }

  public void performAction() {
    if (action != null) {
      action.onClick(null);
    }
  }

  public int getOrder() {
    return order;
  }

  public void setOrder(int order) {
    this.order = order;
  }

  public CharSequence getTitle() {
    return title;
  }

  private CharSequence subtitle;

  public CharSequence getSubtitle() {
    return subtitle;
  }

  public void setSubtitle(CharSequence subtitle) {
    this.subtitle = subtitle;
  }
}
