/*
 * Binds a RelativeLayout-rooted rewards panel with a scrollable rewards view, three icons, a
 * headline, caption, action button, timer text, footer and a framed container. inflate builds the
 * tree from its layout resource, optionally attaches it, and passes it to bind. bind resolves each
 * required descendant in a fixed order and either returns the complete binding or throws a
 * NullPointerException naming the first missing id.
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
import com.dorrefen.bk.view.BkScrollableRewardsView;
import com.dorrefen.bk.view.BkTimerTextView;

public final class ScrollableRewardsPanelBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final FrameLayout container;

  /**
   * Same object as root; bind takes it from rootView instead of a child lookup.
   */
  @NonNull
  public final RelativeLayout content;

  @NonNull
  public final ImageView bottomIcon;

  @NonNull
  public final ImageView middleIcon;

  @NonNull
  public final ImageView topIcon;

  @NonNull
  public final BkCustomTextView headline;

  @NonNull
  public final BkCustomTextView caption;

  @NonNull
  public final AppCompatButton actionButton;

  @NonNull
  public final BkScrollableRewardsView rewards;

  @NonNull
  public final BkTimerTextView timer;

  @NonNull
  public final BkCustomTextView footer;

  private ScrollableRewardsPanelBinding(@NonNull RelativeLayout root,
      @NonNull FrameLayout container, @NonNull ImageView topIcon, @NonNull ImageView middleIcon,
      @NonNull ImageView bottomIcon, @NonNull BkCustomTextView headline,
      @NonNull RelativeLayout content, @NonNull BkCustomTextView caption,
      @NonNull AppCompatButton actionButton, @NonNull BkScrollableRewardsView rewards,
      @NonNull BkTimerTextView timer, @NonNull BkCustomTextView footer) {
    this.root = root;
    this.container = container;
    this.topIcon = topIcon;
    this.middleIcon = middleIcon;
    this.bottomIcon = bottomIcon;
    this.headline = headline;
    this.content = content;
    this.caption = caption;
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
  public static ScrollableRewardsPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScrollableRewardsPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflated root, not the parent, comes back. The parent still
    // supplies layout params, and addView runs only when attachToParent is true, which then needs
    // a non-null parent.
    View root = inflater.inflate(LayoutIds.scrollable_rewards_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScrollableRewardsPanelBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block gives all lookups one exit to the error path; id always holds the id last
    // tried when a break runs.
    missingId: {
      // The container uses the reward_container id constant shared with RewardsPanelBinding, while
      // every other child here uses its own scroll_reward id.
      id = MenuIds.reward_container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = MenuIds.scroll_reward_top_icon;
      ImageView topIcon = ViewBindings.findChildViewById(rootView, id);
      if (topIcon == null) {
        break missingId;
      }

      id = MenuIds.scroll_reward_middle_icon;
      ImageView middleIcon = ViewBindings.findChildViewById(rootView, id);
      if (middleIcon == null) {
        break missingId;
      }

      id = MenuIds.scroll_reward_bottom_icon;
      ImageView bottomIcon = ViewBindings.findChildViewById(rootView, id);
      if (bottomIcon == null) {
        break missingId;
      }

      id = MenuIds.scroll_reward_headline;
      BkCustomTextView headline = ViewBindings.findChildViewById(rootView, id);
      if (headline == null) {
        break missingId;
      }

      // This is taken directly from the root, so this step can only fail by ClassCastException and
      // leaves id untouched.
      RelativeLayout content = (RelativeLayout) rootView;

      id = MenuIds.scroll_reward_caption;
      BkCustomTextView caption = ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      id = MenuIds.scroll_reward_action_button;
      AppCompatButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      // For example, if all earlier lookups pass but the rewards view is absent, id is
      // scroll_reward_list at the break and the message names that resource.
      id = MenuIds.scroll_reward_list;
      BkScrollableRewardsView rewards = ViewBindings.findChildViewById(rootView, id);
      if (rewards == null) {
        break missingId;
      }

      id = MenuIds.scroll_reward_timer;
      BkTimerTextView timer = ViewBindings.findChildViewById(rootView, id);
      if (timer == null) {
        break missingId;
      }

      id = MenuIds.scroll_reward_footer;
      BkCustomTextView footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      // This is reached only when all ten looked-up children are non-null; the root cast throws
      // ClassCastException if rootView is not a RelativeLayout.
      return new ScrollableRewardsPanelBinding((RelativeLayout) rootView, container, topIcon,
          middleIcon, bottomIcon, headline, content, caption, actionButton, rewards, timer, footer);
    }
    // Converts the id left by the break into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
