package event;

/**
 * Posted when the chosen combat type can't be used for the attack.
 */
public class CombatTypeNotAvailableEvent {
}
