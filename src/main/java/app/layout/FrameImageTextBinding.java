/*
 * Binds a FrameLayout-rooted layout holding a nested FrameLayout container, a title, an icon and
 * an image. inflate creates the tree from its layout resource and forwards it to bind. bind checks
 * each required descendant in turn and either returns the populated binding or throws naming the
 * missing id.
 */
package app.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrefen.bk.view.BkCustomTextView;
import com.dorrefen.bk.view.BkImageView;

import app.support.LayoutIds;
import app.support.MenuIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FrameImageTextBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final BkCustomTextView title;

  @NonNull
  public final BkImageView image;

  private FrameImageTextBinding(@NonNull FrameLayout root, @NonNull FrameLayout container,
      @NonNull BkCustomTextView title, @NonNull ImageView icon, @NonNull BkImageView image) {
    this.root = root;
    this.container = container;
    this.title = title;
    this.icon = icon;
    this.image = image;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static FrameImageTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflated root is returned rather than the parent. The parent
    // still supplies layout params, and addView attaches the view only when asked, which then
    // needs a non-null parent.
    View root = inflater.inflate(LayoutIds.frame_image_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrameImageTextBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still holding the id just tried,
    // skipping the return; for example, a missing title leaves id at image_title.
    missingId: {
      id = MenuIds.image_container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = MenuIds.image_title;
      BkCustomTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = MenuIds.image_icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = MenuIds.framed_image;
      BkImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the view given to bind is not a FrameLayout.
      return new FrameImageTextBinding((FrameLayout) rootView, container, title, icon, image);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
