/*
 * Wraps a layout whose root is itself an ImageView; the root and the imageView field refer to the
 * same object.
 */
package app.layout;

import android.view.View;
import android.widget.ImageView;

import androidx.viewbinding.ViewBinding;

public final class ImageViewBinding implements ViewBinding {
  @androidx.annotation.NonNull
  private final ImageView rootView;

  @androidx.annotation.NonNull
  public final ImageView imageView;

  private ImageViewBinding(@androidx.annotation.NonNull ImageView rootView,
      @androidx.annotation.NonNull ImageView imageView) {
    this.rootView = rootView;
    this.imageView = imageView;
  }

  @Override
  @androidx.annotation.NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static ImageViewBinding bind(@androidx.annotation.NonNull View rootView) {
    // An explicit check, since no child lookup runs that would otherwise report a missing root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not an ImageView.
    ImageView imageView = (ImageView) rootView;
    return new ImageViewBinding((ImageView) rootView, imageView);
  }
}
