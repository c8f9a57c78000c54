package events;

/**
 * Posted when the player has lost a castle.
 */
public class LostCastleEvent {
}
