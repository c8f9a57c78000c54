/*
 * Binds a FrameLayout-rooted layout with four required descendants, and can also inflate that
 * layout itself. inflate builds the view tree, optionally attaches it, then hands it to bind,
 * which resolves every child or throws naming the first one missing.
 */
package app.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.support.LayoutIds;
import app.support.MenuIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FrameImageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final LinearLayout buttons;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final AppCompatTextView label;

  private FrameImageBinding(@NonNull FrameLayout root, @NonNull AppCompatImageView icon,
      @NonNull LinearLayout buttons, @NonNull AppCompatTextView label,
      @NonNull ConstraintLayout content) {
    this.root = root;
    this.icon = icon;
    this.buttons = buttons;
    this.label = label;
    this.content = content;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static FrameImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but with attachToRoot false lets the inflater build layout params
    // from the parent without attaching; attaching is then done explicitly below. A true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(LayoutIds.frame_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrameImageBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in this order and stop at the first null, leaving id set to that child's id for
    // the error message.
    missingId: {
      id = MenuIds.frame_icon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = MenuIds.frame_buttons;
      LinearLayout buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      // The label is found under the value_text id constant, the same one ConstraintRowBinding
      // uses for its valueText.
      id = MenuIds.value_text;
      AppCompatTextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = MenuIds.frame_content;
      ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      return new FrameImageBinding((FrameLayout) rootView, icon, buttons, label, content);
    }
    // Reached only by a break; the resource name of the missing id goes into the
    // NullPointerException text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
