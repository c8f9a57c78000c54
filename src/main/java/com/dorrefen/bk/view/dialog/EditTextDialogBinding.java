/*
 * Inflates or binds the edit_text_dialog layout and keeps its root LinearLayout, the field
 * container and the negative button wrapped in a ButtonBinding. inflate passes the new view tree
 * to bind, so both paths fail the same way when a required child is missing.
 */
package com.dorrefen.bk.view.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.layout.ButtonBinding;

import com.dorrefen.bk.R;

/** View binding of layout/edit_text_dialog: the field container and the negative button. */
public final class EditTextDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final LinearLayout fieldContainer;

  @NonNull
  public final ButtonBinding negativeButton;

  private EditTextDialogBinding(@NonNull LinearLayout root, @NonNull LinearLayout fieldContainer,
      @NonNull ButtonBinding negativeButton) {
    this.root = root;
    this.fieldContainer = fieldContainer;
    this.negativeButton = negativeButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static EditTextDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attach false, the root is added to no view; the caller places it.
    return bind(inflater.inflate(R.layout.edit_text_dialog, null, false));
  }

  @NonNull
  public static EditTextDialogBinding bind(@NonNull View rootView) {
    LinearLayout fieldContainer = ViewBindings.findChildViewById(rootView, R.id.edit_text_dialog_fields);
    View negative = ViewBindings.findChildViewById(rootView, R.id.edit_text_dialog_negative);
    // Either id being absent stops binding with a NullPointerException, so no field is ever null.
    if (fieldContainer == null || negative == null) {
      throw new NullPointerException("Missing required view in edit_text_dialog");
    }
    // The root is cast unchecked, so a layout whose root is not a LinearLayout throws
    // ClassCastException here.
    return new EditTextDialogBinding((LinearLayout) rootView, fieldContainer, ButtonBinding.bind(negative));
  }
}
