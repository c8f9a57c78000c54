package events;

/**
 * Posted when an achievement is reached; title is the achievement's title.
 */
public class AchievementEvent {

    public final String title;

    public AchievementEvent(String title) {
        this.title = title;
    }
}
