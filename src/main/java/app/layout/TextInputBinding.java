/*
 * Binds a layout whose root is a Material TextInputLayout holding one required BkEditText. inflate
 * builds the tree from its layout resource and hands it to bind. bind casts the root and looks up
 * the edit text, throwing a NullPointerException with the id's name if it is absent.
 */
package app.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.dorrefen.bk.view.BkEditText;

import app.support.LayoutIds;
import app.support.MenuIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TextInputBinding implements ViewBinding {
  @NonNull
  private final TextInputLayout root;

  @NonNull
  public final BkEditText editText;

  /**
   * Same object as root; both come from the one cast in bind.
   */
  @NonNull
  public final TextInputLayout inputLayout;

  private TextInputBinding(@NonNull TextInputLayout root, @NonNull TextInputLayout inputLayout,
      @NonNull BkEditText editText) {
    this.root = root;
    this.inputLayout = inputLayout;
    this.editText = editText;
  }

  @Override
  @NonNull
  public TextInputLayout getRoot() {
    return root;
  }

  @NonNull
  public static TextInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached so the root is returned; addView attaches it only on
    // request, and needs a non-null parent then.
    View root = inflater.inflate(LayoutIds.text_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextInputBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This cast comes before any id is assigned, so it cannot reach the missing-id path; it can
      // only throw ClassCastException for a wrong root type.
      TextInputLayout inputLayout = (TextInputLayout) rootView;

      id = MenuIds.edit_text;
      BkEditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      return new TextInputBinding((TextInputLayout) rootView, inputLayout, editText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
