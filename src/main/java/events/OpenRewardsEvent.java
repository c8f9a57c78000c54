package events;

/**
 * Asks the game screen to open the rewards from the drawer.
 */
public class OpenRewardsEvent {
}
