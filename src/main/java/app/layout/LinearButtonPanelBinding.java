/*
 * Binds a LinearLayout-rooted panel with an action button, title and subtitle text views, and two
 * rows that each use the ConstraintRowBinding layout. bind looks up each required descendant. For
 * the two rows it finds the row's root view and delegates to ConstraintRowBinding.bind, which
 * checks that row's own six children.
 */
package app.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.support.LayoutIds;
import app.support.MenuIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrefen.bk.view.BkTextButton;
import com.dorrefen.bk.view.BkTextView;

public final class LinearButtonPanelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final BkTextButton actionButton;

  @NonNull
  public final BkTextView titleText;

  @NonNull
  public final BkTextView subtitleText;

  /**
   * Rows are held as bindings, so each row's children are reached through the public fields of
   * firstRow and secondRow.
   */
  @NonNull
  public final ConstraintRowBinding firstRow;

  @NonNull
  public final ConstraintRowBinding secondRow;

  private LinearButtonPanelBinding(@NonNull LinearLayout root,
      @NonNull BkTextButton actionButton, @NonNull BkTextView titleText,
      @NonNull BkTextView subtitleText, @NonNull ConstraintRowBinding firstRow,
      @NonNull ConstraintRowBinding secondRow) {
    this.root = root;
    this.actionButton = actionButton;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.firstRow = firstRow;
    this.secondRow = secondRow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static LinearButtonPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LinearButtonPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached and added afterwards, so the returned view is always this
    // layout's root. attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(LayoutIds.linear_button_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LinearButtonPanelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = MenuIds.panel_action_button;
      BkTextButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = MenuIds.panel_title;
      BkTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = MenuIds.panel_subtitle;
      BkTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = MenuIds.panel_first_row;
      View firstRow = ViewBindings.findChildViewById(rootView, id);
      if (firstRow == null) {
        break missingId;
      }
      // If a child of this row is missing, ConstraintRowBinding.bind throws its own
      // NullPointerException naming that child. The exception escapes this method before secondRow
      // is even looked up.
      ConstraintRowBinding binding_firstRow = ConstraintRowBinding.bind(firstRow);

      id = MenuIds.panel_second_row;
      View secondRow = ViewBindings.findChildViewById(rootView, id);
      if (secondRow == null) {
        break missingId;
      }
      ConstraintRowBinding binding_secondRow = ConstraintRowBinding.bind(secondRow);

      // The root cast throws ClassCastException if rootView is not a LinearLayout.
      return new LinearButtonPanelBinding((LinearLayout) rootView, actionButton, titleText,
          subtitleText, binding_firstRow, binding_secondRow);
    }
    // This is reached only for the panel's direct lookups; for example, a missing subtitle leaves
    // id at panel_subtitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
