/*
 * Minimal contract for an achievement report: an identifier and a validity flag.
 */
package app.achievements;

public interface AchievementEvent {
	String getId();
	boolean isValid();
}
