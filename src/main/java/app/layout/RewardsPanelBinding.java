/*
 * Binds a RelativeLayout-rooted rewards panel: a framed container, icon, title, image, subtitle,
 * action button, rewards view, timer text and footer. inflate builds the tree from its layout
 * resource and optionally attaches it before calling bind. bind resolves nine required descendants
 * in a fixed order and returns a binding only if all are present; otherwise it throws with the
 * name of the first missing id.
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
import androidx.appcompat.widget.AppCompatButton;

import app.support.LayoutIds;
import app.support.MenuIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrefen.bk.view.BkCustomTextView;
import com.dorrefen.bk.view.BkImageView;
import com.dorrefen.bk.view.BkRewardsView;
import com.dorrefen.bk.view.BkTimerTextView;

public final class RewardsPanelBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final FrameLayout container;

  /**
   * Same object as root, kept as a separate field of the RelativeLayout type.
   */
  @NonNull
  public final RelativeLayout content;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final BkImageView image;

  @NonNull
  public final BkCustomTextView title;

  @NonNull
  public final BkCustomTextView subtitle;

  @NonNull
  public final AppCompatButton actionButton;

  @NonNull
  public final BkRewardsView rewards;

  @NonNull
  public final BkTimerTextView timer;

  @NonNull
  public final BkCustomTextView footer;

  private RewardsPanelBinding(@NonNull RelativeLayout root, @NonNull FrameLayout container,
      @NonNull ImageView icon, @NonNull BkCustomTextView title, @NonNull RelativeLayout content,
      @NonNull BkImageView image, @NonNull BkCustomTextView subtitle,
      @NonNull AppCompatButton actionButton, @NonNull BkRewardsView rewards,
      @NonNull BkTimerTextView timer, @NonNull BkCustomTextView footer) {
    this.root = root;
    this.container = container;
    this.icon = icon;
    this.title = title;
    this.content = content;
    this.image = image;
    this.subtitle = subtitle;
    this.actionButton = actionButton;
    this.rewards = rewards;
    this.timer = timer;
    this.footer = footer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static RewardsPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RewardsPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives layout params from the parent while still
    // returning the inflated root; the optional addView needs a non-null parent.
    View root = inflater.inflate(LayoutIds.rewards_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RewardsPanelBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets every lookup share one error path: a null result breaks out with id
    // left at the id just tried, skipping the return below.
    missingId: {
      // reward_container is the same id constant that ScrollableRewardsPanelBinding uses for its
      // container.
      id = MenuIds.reward_container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = MenuIds.reward_icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = MenuIds.reward_title;
      BkCustomTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // This is taken from the root itself rather than looked up, so it cannot be missing and
      // leaves id unchanged.
      RelativeLayout content = (RelativeLayout) rootView;

      id = MenuIds.reward_image;
      BkImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = MenuIds.reward_subtitle;
      BkCustomTextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = MenuIds.reward_action_button;
      AppCompatButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = MenuIds.reward_list;
      BkRewardsView rewards = ViewBindings.findChildViewById(rootView, id);
      if (rewards == null) {
        break missingId;
      }

      id = MenuIds.reward_timer;
      BkTimerTextView timer = ViewBindings.findChildViewById(rootView, id);
      if (timer == null) {
        break missingId;
      }

      id = MenuIds.reward_footer;
      BkCustomTextView footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      // All eleven constructor arguments are non-null here, because every lookup above passed its
      // null check.
      return new RewardsPanelBinding((RelativeLayout) rootView, container, icon, title, content,
          image, subtitle, actionButton, rewards, timer, footer);
    }
    // For example, with the timer absent, id is reward_timer at the break, and the message carries
    // that resource's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
