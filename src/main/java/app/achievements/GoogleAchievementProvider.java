package app.achievements;

import app.callback2.ResultCallback;

import app.support.GameSession;

import com.dorrefen.bk.account.google.GoogleAchievementHandler;
import com.dorrefen.bk.achievement.BkGameAchievementEvent;
import com.dorrefen.bk.account.google.GoogleErrorChecker;
import com.dorrefen.bk.ui.main.BkBaseActivity;

public class GoogleAchievementProvider extends AchievementHandler {
	private final GameSession gameSession;

	public GoogleAchievementProvider(GameSession paramContext) {
		this.gameSession = paramContext;
	}

	@Override
	public void unlock(GoogleAchievementHandler paramGoogleAchievementHandler, ResultCallback paramResultCallback) {
		// With a null handler nothing happens and the callback is never invoked.
		if (paramGoogleAchievementHandler != null)
			paramGoogleAchievementHandler.achievementsUnlockedData(paramResultCallback);
	}

	@Override
	public boolean isAvailable() {
		// Availability is checked again on every call, so it tracks the current Play Services
		// state.
		return GoogleErrorChecker.isPlayServicesAvailable(this.gameSession);
	}

	@Override
	public void reportAchievement(AchievementEvent paramAchievementEvent, GoogleAchievementHandler paramGoogleAchievementHandler) {
		// With a null handler the report is dropped silently.
		if (paramGoogleAchievementHandler != null)
			paramGoogleAchievementHandler.updateAchievement((BkGameAchievementEvent) paramAchievementEvent);
	}

	@Override
	public void showAchievements(BkBaseActivity paramBkBaseActivity, GoogleAchievementHandler paramGoogleAchievementHandler) {
		if (paramGoogleAchievementHandler != null)
			paramGoogleAchievementHandler.showAchievements();
	}
}
