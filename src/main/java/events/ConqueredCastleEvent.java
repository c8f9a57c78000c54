package events;

/**
 * Posted (sticky) when the player has conquered a castle.
 */
public class ConqueredCastleEvent {
}
