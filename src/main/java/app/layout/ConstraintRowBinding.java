package app.layout;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.support.MenuIds;

import c1.a_2;
import c1.b_2;

import com.dorrefen.bk.view.BkTextView;

public final class ConstraintRowBinding implements a_2 {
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
  public ConstraintLayout b() {
    return root;
  }

  @NonNull
  public static ConstraintRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = MenuIds.row_divider;
      View divider = b_2.a(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = MenuIds.row_background;
      View background = b_2.a(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = MenuIds.row_label;
      AppCompatTextView label = b_2.a(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = MenuIds.row_badge;
      AppCompatImageView badge = b_2.a(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = MenuIds.row_icon;
      ImageView icon = b_2.a(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = MenuIds.value_text;
      BkTextView valueText = b_2.a(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      return new ConstraintRowBinding((ConstraintLayout) rootView, divider, background, label,
          badge, icon, valueText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
