/*
 * Backs the achievement handler with a Google handler passed in on each call. Availability comes
 * from the Play Services check on the session. Every other operation does nothing when the passed
 * handler is null.
 */
package app.achievements;

import app.callback2.ResultCallback;

import app.support.GameSession;

import com.dorrefen.bk.account.google.GoogleAchievementHandler;
import com.dorrefen.bk.achievement.BkGameAchievementEvent;
import com.dorrefen.bk.account.google.GoogleErrorChecker;
import com.dorrefen.bk.ui.main.BkBaseActivity;

public class GoogleAchievementProvider extends AchievementHandler {
	private final GameSession gameSession;

	public GoogleAchievementProvider(GameSession gameSession) {
		this.gameSession = gameSession;
	}

	@Override
	public void unlock(GoogleAchievementHandler achievementHandler, ResultCallback callback) {
		if (achievementHandler != null)
			achievementHandler.achievementsUnlockedData(callback);
	}

	@Override
	public boolean isAvailable() {
		return GoogleErrorChecker.isPlayServicesAvailable(this.gameSession);
	}

	@Override
	public void reportAchievement(AchievementEvent event, GoogleAchievementHandler achievementHandler) {
		if (achievementHandler != null)
			achievementHandler.updateAchievement((BkGameAchievementEvent) event);
	}

	@Override
	public void showAchievements(BkBaseActivity activity, GoogleAchievementHandler achievementHandler) {
		if (achievementHandler != null)
			achievementHandler.showAchievements();
	}
}
