/*
 * Binds a RelativeLayout-rooted panel built around a gauge, with an image, icon, title, action
 * button, button row, footer and a nested text-image sub-layout. inflate creates the view tree and
 * passes it to bind. bind resolves each required descendant in a fixed order and either returns
 * the complete binding or throws a NullPointerException naming the first missing id. The nested
 * part is bound through TextImageBinding.bind, so its own binding runs in the middle of this
 * sequence.
 */
package app.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;

import app.support.LayoutIds;
import app.support.MenuIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrefen.bk.view.BkCustomTextView;
import com.dorrefen.bk.view.BkGaugeView;

public final class GaugePanelBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final AppCompatImageView image;

  @NonNull
  public final BkGaugeView gauge;

  /**
   * Holds the binding made from the gauge_text_panel view, not the view itself.
   */
  @NonNull
  public final TextImageBinding panel;

  /**
   * Refers to the same view object as root; bind assigns both from rootView.
   */
  @NonNull
  public final RelativeLayout content;

  @NonNull
  public final LinearLayout buttons;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final BkCustomTextView title;

  @NonNull
  public final AppCompatButton actionButton;

  @NonNull
  public final BkCustomTextView footer;

  private GaugePanelBinding(@NonNull RelativeLayout root, @NonNull AppCompatImageView image,
      @NonNull BkGaugeView gauge, @NonNull TextImageBinding panel, @NonNull ImageView icon,
      @NonNull FrameLayout container, @NonNull BkCustomTextView title,
      @NonNull RelativeLayout content, @NonNull AppCompatButton actionButton,
      @NonNull LinearLayout buttons, @NonNull BkCustomTextView footer) {
    this.root = root;
    this.image = image;
    this.gauge = gauge;
    this.panel = panel;
    this.icon = icon;
    this.container = container;
    this.title = title;
    this.content = content;
    this.actionButton = actionButton;
    this.buttons = buttons;
    this.footer = footer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static GaugePanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GaugePanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the inflated view, not the parent, is returned. addView then
    // attaches it when requested, which requires parent to be non-null.
    View root = inflater.inflate(LayoutIds.gauge_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GaugePanelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = MenuIds.gauge_image;
      AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = MenuIds.gauge;
      BkGaugeView gauge = ViewBindings.findChildViewById(rootView, id);
      if (gauge == null) {
        break missingId;
      }

      id = MenuIds.gauge_text_panel;
      // This is looked up as a plain View because it is wrapped by TextImageBinding.bind below;
      // any exception from that call propagates out of this method unchanged.
      View panel = ViewBindings.findChildViewById(rootView, id);
      if (panel == null) {
        break missingId;
      }
      TextImageBinding binding_panel = TextImageBinding.bind(panel);

      id = MenuIds.gauge_icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = MenuIds.gauge_container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = MenuIds.gauge_title;
      BkCustomTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // There is no lookup here: content is the root itself, so id is not changed and this step
      // cannot fail short of a ClassCastException.
      RelativeLayout content = (RelativeLayout) rootView;

      id = MenuIds.gauge_action_button;
      AppCompatButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = MenuIds.gauge_buttons;
      LinearLayout buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = MenuIds.gauge_footer;
      BkCustomTextView footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      return new GaugePanelBinding((RelativeLayout) rootView, image, gauge, binding_panel, icon,
          container, title, content, actionButton, buttons, footer);
    }
    // id still holds the id whose lookup returned null, so for a missing footer the message names
    // gauge_footer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
