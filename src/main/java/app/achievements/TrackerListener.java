/*
 * Marker listener that only holds the AchievementManager it was created with.
 */
package app.achievements;

public final class TrackerListener implements AchievementHandler.AchievementListener {
	public final AchievementManager tracker;

	public TrackerListener(AchievementManager tracker) {
		this.tracker = tracker;
	}
}
