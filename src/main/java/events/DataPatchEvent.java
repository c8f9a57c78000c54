package events;

/**
 * Posted (sticky) when a part of the game data was patched, so the screen showing it updates.
 */
public class DataPatchEvent {
}
