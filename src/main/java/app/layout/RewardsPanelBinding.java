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

import c1.a_2;
import c1.b_2;

import com.dorrefen.bk.view.BkCustomTextView;
import com.dorrefen.bk.view.BkImageView;
import com.dorrefen.bk.view.BkRewardsView;
import com.dorrefen.bk.view.BkTimerTextView;

public final class RewardsPanelBinding implements a_2 {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final FrameLayout container;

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
  public RelativeLayout b() {
    return root;
  }

  @NonNull
  public static RewardsPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RewardsPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.rewards_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RewardsPanelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = MenuIds.reward_container;
      FrameLayout container = b_2.a(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = MenuIds.reward_icon;
      ImageView icon = b_2.a(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = MenuIds.reward_title;
      BkCustomTextView title = b_2.a(rootView, id);
      if (title == null) {
        break missingId;
      }

      RelativeLayout content = (RelativeLayout) rootView;

      id = MenuIds.reward_image;
      BkImageView image = b_2.a(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = MenuIds.reward_subtitle;
      BkCustomTextView subtitle = b_2.a(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = MenuIds.reward_action_button;
      AppCompatButton actionButton = b_2.a(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = MenuIds.reward_list;
      BkRewardsView rewards = b_2.a(rootView, id);
      if (rewards == null) {
        break missingId;
      }

      id = MenuIds.reward_timer;
      BkTimerTextView timer = b_2.a(rootView, id);
      if (timer == null) {
        break missingId;
      }

      id = MenuIds.reward_footer;
      BkCustomTextView footer = b_2.a(rootView, id);
      if (footer == null) {
        break missingId;
      }

      return new RewardsPanelBinding((RelativeLayout) rootView, container, icon, title, content,
          image, subtitle, actionButton, rewards, timer, footer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
