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

import c1.a_2;
import c1.b_2;

public final class TextInputBinding implements a_2 {
  @NonNull
  private final TextInputLayout root;

  @NonNull
  public final BkEditText editText;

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
  public TextInputLayout b() {
    return root;
  }

  @NonNull
  public static TextInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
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
      TextInputLayout inputLayout = (TextInputLayout) rootView;

      id = MenuIds.edit_text;
      BkEditText editText = b_2.a(rootView, id);
      if (editText == null) {
        break missingId;
      }

      return new TextInputBinding((TextInputLayout) rootView, inputLayout, editText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
