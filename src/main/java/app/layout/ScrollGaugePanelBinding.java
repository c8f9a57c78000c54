/*
 * Binds a RelativeLayout-rooted panel combining a scroll view, a gauge, top, middle and bottom
 * icons, a framed container, a title, a timer text and a footer. inflate creates the view tree,
 * attaches it when asked and passes it to bind. bind resolves each required descendant in a fixed
 * order, starting with the scroll view, and either returns the full binding or throws naming the
 * first id not found.
 */
package app.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.support.LayoutIds;
import app.support.MenuIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrefen.bk.view.BkCustomTextView;
import com.dorrefen.bk.view.BkGaugeView;
import com.dorrefen.bk.view.BkScrollView;
import com.dorrefen.bk.view.BkTimerTextView;

public final class ScrollGaugePanelBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final FrameLayout container;

  /**
   * Same view object as root, assigned from rootView in bind.
   */
  @NonNull
  public final RelativeLayout content;

  @NonNull
  public final BkGaugeView gauge;

  @NonNull
  public final ImageView bottomIcon;

  @NonNull
  public final ImageView middleIcon;

  @NonNull
  public final ImageView topIcon;

  @NonNull
  public final BkScrollView scroll;

  @NonNull
  public final BkCustomTextView title;

  @NonNull
  public final BkTimerTextView timer;

  @NonNull
  public final BkCustomTextView footer;

  private ScrollGaugePanelBinding(@NonNull RelativeLayout root, @NonNull BkScrollView scroll,
      @NonNull BkGaugeView gauge, @NonNull ImageView topIcon, @NonNull ImageView middleIcon,
      @NonNull ImageView bottomIcon, @NonNull FrameLayout container,
      @NonNull BkCustomTextView title, @NonNull RelativeLayout content,
      @NonNull BkTimerTextView timer, @NonNull BkCustomTextView footer) {
    this.root = root;
    this.scroll = scroll;
    this.gauge = gauge;
    this.topIcon = topIcon;
    this.middleIcon = middleIcon;
    this.bottomIcon = bottomIcon;
    this.container = container;
    this.title = title;
    this.content = content;
    this.timer = timer;
    this.footer = footer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static ScrollGaugePanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScrollGaugePanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached so its own root is returned. Attaching happens only through
    // addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(LayoutIds.scroll_gauge_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScrollGaugePanelBinding bind(@NonNull View rootView) {
    int id;
    // Any null lookup breaks out here with id still naming the child just tried, so the thrown
    // message points at that child.
    missingId: {
      id = MenuIds.gauge_scroll;
      BkScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      // Uses the same gauge id constant as GaugePanelBinding.
      id = MenuIds.gauge;
      BkGaugeView gauge = ViewBindings.findChildViewById(rootView, id);
      if (gauge == null) {
        break missingId;
      }

      // The three icons are checked top, middle, bottom. If the middle one is absent, the top one
      // has already been found and the error names scroll_gauge_middle_icon.
      id = MenuIds.scroll_gauge_top_icon;
      ImageView topIcon = ViewBindings.findChildViewById(rootView, id);
      if (topIcon == null) {
        break missingId;
      }

      id = MenuIds.scroll_gauge_middle_icon;
      ImageView middleIcon = ViewBindings.findChildViewById(rootView, id);
      if (middleIcon == null) {
        break missingId;
      }

      id = MenuIds.scroll_gauge_bottom_icon;
      ImageView bottomIcon = ViewBindings.findChildViewById(rootView, id);
      if (bottomIcon == null) {
        break missingId;
      }

      id = MenuIds.scroll_gauge_container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = MenuIds.scroll_gauge_title;
      BkCustomTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // There is no lookup here: content is rootView cast, so it never triggers the missing-id
      // path.
      RelativeLayout content = (RelativeLayout) rootView;

      id = MenuIds.scroll_gauge_timer;
      BkTimerTextView timer = ViewBindings.findChildViewById(rootView, id);
      if (timer == null) {
        break missingId;
      }

      id = MenuIds.scroll_gauge_footer;
      BkCustomTextView footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a RelativeLayout.
      return new ScrollGaugePanelBinding((RelativeLayout) rootView, scroll, gauge, topIcon,
          middleIcon, bottomIcon, container, title, content, timer, footer);
    }
    // getResourceName converts the numeric id left by the break into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
