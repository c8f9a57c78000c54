package events;

/**
 * Passed to the ad listener's callback when a rewarded ad has granted its reward.
 */
public class RewardEvent {
}
