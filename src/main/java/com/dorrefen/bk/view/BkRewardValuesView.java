package com.dorrefen.bk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import app.callback2.Action;
import com.dorrefen.bk.R;

/**
 * A reward value (icon and amount) of an event dialog that shrinks away once the reward is taken.
 * While collapsed the view keeps its full size and holds its animation; when it is not collapsed,
 * setFinishActionForCollapseAnimation shrinks it to nothing and then runs the action.
 */
public class BkRewardValuesView extends BkValuesView {
  private static final long COLLAPSE_DURATION_MS = 300L;

  private boolean collapsed;

  public BkRewardValuesView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setCollapsed(boolean collapsed) {
    this.collapsed = collapsed;
    if (collapsed) {
      animate().cancel();
      setScaleX(1f);
      setScaleY(1f);
    }
  }

  public void setFinishActionForCollapseAnimation(Action action) {
    if (collapsed) {
      action.call();
      return;
    }
    animate().scaleX(0f).scaleY(0f).setDuration(COLLAPSE_DURATION_MS).withEndAction(action::call).start();
  }

  /** The value item of a reward: the same fields as ValueItem, shown in a BkRewardValuesView. */
  public static class RewardBuilder extends ValueItem {
    @Override
    public BkRewardValuesView inflateView(Context context) {
      return (BkRewardValuesView) bindView(context, (BkRewardValuesView) LayoutInflater.from(context).inflate(R.layout.reward_values_view, null));
    }
  }
}
