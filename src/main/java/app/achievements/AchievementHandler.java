/*
 * Abstract achievement backend that the manager drives, checking isAvailable before asking it to
 * unlock, report or show achievements. It holds a single listener, and each setListener call
 * replaces the previous one.
 */
package app.achievements;

import app.callback2.ResultCallback;

import com.dorrefen.bk.account.google.GoogleAchievementHandler;
import com.dorrefen.bk.ui.main.BkBaseActivity;

public abstract class AchievementHandler {

  public static interface AchievementListener {
  }

  private AchievementListener listener;

  public abstract void unlock(GoogleAchievementHandler achievementHandler, ResultCallback callback);

  public abstract boolean isAvailable();

  public abstract void reportAchievement(AchievementEvent event, GoogleAchievementHandler achievementHandler);

  public abstract void showAchievements(BkBaseActivity activity, GoogleAchievementHandler achievementHandler);

  public void setListener(AchievementListener listener) {
    this.listener = listener;
  }
}
