package events;

/**
 * Posted when support cannot be sent because combat is unavailable.
 */
public class CombatUnavailableEvent {
}
