/*
 * Binds a row layout whose root is a ConstraintLayout with six required children, exposing each as
 * a typed final field. bind looks each child up in a fixed order and either returns a fully
 * populated binding or throws. It offers no inflate method, so callers pass a view that is already
 * inflated, as LinearButtonPanelBinding does for its two rows.
 */
package app.layout;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.support.MenuIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrefen.bk.view.BkTextView;

public final class ConstraintRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final View background;

  @NonNull
  public final AppCompatImageView badge;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final AppCompatTextView label;

  @NonNull
  public final BkTextView valueText;

  private ConstraintRowBinding(@NonNull ConstraintLayout root, @NonNull View divider,
      @NonNull View background, @NonNull AppCompatTextView label,
      @NonNull AppCompatImageView badge, @NonNull ImageView icon,
      @NonNull BkTextView valueText) {
    this.root = root;
    this.divider = divider;
    this.background = background;
    this.label = label;
    this.badge = badge;
    this.icon = icon;
    this.valueText = valueText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ConstraintRowBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error path. Because id always
    // holds the id last tried, the message names the first missing child. For example, if divider
    // and background are found but the label is not, id is row_label when the break runs.
    missingId: {
      id = MenuIds.row_divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = MenuIds.row_background;
      View background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = MenuIds.row_label;
      AppCompatTextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = MenuIds.row_badge;
      AppCompatImageView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = MenuIds.row_icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = MenuIds.value_text;
      BkTextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      // This is reached only after all six lookups succeed; the cast throws ClassCastException if
      // the root is not a ConstraintLayout.
      return new ConstraintRowBinding((ConstraintLayout) rootView, divider, background, label,
          badge, icon, valueText);
    }
    // getResourceName turns the numeric id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
