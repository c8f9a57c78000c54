package app.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrefen.bk.R;
import com.dorrefen.bk.view.BkCustomTextView;
import com.dorrefen.bk.view.BkScrollableRewardsView;
import com.dorrefen.bk.view.BkTimerTextView;

/** Views of the daily rewards dialog's layout (layout/daily_rewards_view.xml). */
public final class DailyRewardsViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final View backgroundView;

  @NonNull
  public final ImageView dailyRewardsClose;

  @NonNull
  public final BkCustomTextView dailyRewardsTitle;

  @NonNull
  public final BkCustomTextView dailyRewardsLimitedTimeOffer;

  @NonNull
  public final BkCustomTextView dailyRewardsDescription;

  @NonNull
  public final BkTimerTextView dailyRewardsTimer;

  @NonNull
  public final ImageView dailyRewardsArrowUp;

  @NonNull
  public final BkScrollableRewardsView dailyRewards;

  @NonNull
  public final ImageView dailyRewardsArrowDown;

  @NonNull
  public final TextView dailyRewardsPrice;

  private DailyRewardsViewBinding(@NonNull FrameLayout root, @NonNull View backgroundView,
      @NonNull ImageView dailyRewardsClose, @NonNull BkCustomTextView dailyRewardsTitle,
      @NonNull BkCustomTextView dailyRewardsLimitedTimeOffer,
      @NonNull BkCustomTextView dailyRewardsDescription,
      @NonNull BkTimerTextView dailyRewardsTimer, @NonNull ImageView dailyRewardsArrowUp,
      @NonNull BkScrollableRewardsView dailyRewards, @NonNull ImageView dailyRewardsArrowDown,
      @NonNull TextView dailyRewardsPrice) {
    this.root = root;
    this.backgroundView = backgroundView;
    this.dailyRewardsClose = dailyRewardsClose;
    this.dailyRewardsTitle = dailyRewardsTitle;
    this.dailyRewardsLimitedTimeOffer = dailyRewardsLimitedTimeOffer;
    this.dailyRewardsDescription = dailyRewardsDescription;
    this.dailyRewardsTimer = dailyRewardsTimer;
    this.dailyRewardsArrowUp = dailyRewardsArrowUp;
    this.dailyRewards = dailyRewards;
    this.dailyRewardsArrowDown = dailyRewardsArrowDown;
    this.dailyRewardsPrice = dailyRewardsPrice;
  }

  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static DailyRewardsViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DailyRewardsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.daily_rewards_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DailyRewardsViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.background_view;
      View backgroundView = rootView.findViewById(id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.daily_rewards_close;
      ImageView dailyRewardsClose = rootView.findViewById(id);
      if (dailyRewardsClose == null) {
        break missingId;
      }

      id = R.id.daily_rewards_title;
      BkCustomTextView dailyRewardsTitle = rootView.findViewById(id);
      if (dailyRewardsTitle == null) {
        break missingId;
      }

      id = R.id.daily_rewards_limited_time_offer;
      BkCustomTextView dailyRewardsLimitedTimeOffer = rootView.findViewById(id);
      if (dailyRewardsLimitedTimeOffer == null) {
        break missingId;
      }

      id = R.id.daily_rewards_description;
      BkCustomTextView dailyRewardsDescription = rootView.findViewById(id);
      if (dailyRewardsDescription == null) {
        break missingId;
      }

      id = R.id.daily_rewards_timer;
      BkTimerTextView dailyRewardsTimer = rootView.findViewById(id);
      if (dailyRewardsTimer == null) {
        break missingId;
      }

      id = R.id.daily_rewards_arrow_up;
      ImageView dailyRewardsArrowUp = rootView.findViewById(id);
      if (dailyRewardsArrowUp == null) {
        break missingId;
      }

      id = R.id.daily_rewards;
      BkScrollableRewardsView dailyRewards = rootView.findViewById(id);
      if (dailyRewards == null) {
        break missingId;
      }

      id = R.id.daily_rewards_arrow_down;
      ImageView dailyRewardsArrowDown = rootView.findViewById(id);
      if (dailyRewardsArrowDown == null) {
        break missingId;
      }

      id = R.id.daily_rewards_price;
      TextView dailyRewardsPrice = rootView.findViewById(id);
      if (dailyRewardsPrice == null) {
        break missingId;
      }

      return new DailyRewardsViewBinding((FrameLayout) rootView, backgroundView,
          dailyRewardsClose, dailyRewardsTitle, dailyRewardsLimitedTimeOffer,
          dailyRewardsDescription, dailyRewardsTimer, dailyRewardsArrowUp, dailyRewards,
          dailyRewardsArrowDown, dailyRewardsPrice);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
