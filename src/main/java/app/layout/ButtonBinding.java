/*
 * Wraps a view whose root is itself a BkTextButton, so binding needs no child lookups: bind casts
 * the given view, and getRoot returns it.
 */
package app.layout;

import android.view.View;

import androidx.annotation.NonNull;

import com.dorrefen.bk.view.BkTextButton;

import androidx.viewbinding.ViewBinding;

public final class ButtonBinding implements ViewBinding {
  @NonNull
  private final BkTextButton root;

  private ButtonBinding(@NonNull BkTextButton root) {
    this.root = root;
  }

  @Override
  @NonNull
  public BkTextButton getRoot() {
    return root;
  }

  @NonNull
  public static ButtonBinding bind(@NonNull View rootView) {
    // This explicit check makes a null view fail with a message that names the argument.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ButtonBinding((BkTextButton) rootView);
  }
}
