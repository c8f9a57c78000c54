package events;

/**
 * Posted when one of the player's habitats was upgraded.
 */
public class HabitatUpgradedEvent {
}
