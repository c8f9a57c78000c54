/*
 * Binds a FrameLayout root holding a custom text view and an image view into typed fields. bind
 * looks up both children by id, throws a NullPointerException naming the first missing id, and
 * otherwise builds the binding.
 */
package app.layout;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorrefen.bk.view.BkCustomTextView;

import app.support.MenuIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TextImageBinding implements ViewBinding {
  @androidx.annotation.NonNull
  private final FrameLayout rootView;

  @androidx.annotation.NonNull
  public final BkCustomTextView textView;

  @androidx.annotation.NonNull
  public final ImageView imageView;

  private TextImageBinding(@androidx.annotation.NonNull FrameLayout rootView,
      @androidx.annotation.NonNull BkCustomTextView textView,
      @androidx.annotation.NonNull ImageView imageView) {
    this.rootView = rootView;
    this.textView = textView;
    this.imageView = imageView;
  }

  @Override
  @androidx.annotation.NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static TextImageBinding bind(@androidx.annotation.NonNull View rootView) {
    int id;
    // A failed lookup breaks out with id set to the view that was not found.
    missingId: {
      id = MenuIds.text_view;
      BkCustomTextView textView = (BkCustomTextView) ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = MenuIds.image_view;
      ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's root is not a FrameLayout.
      return new TextImageBinding((FrameLayout) rootView, textView, imageView);
    }
    // Example: with the text view present but the image view absent, id is image_view and the
    // message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
