package app.game;

/**
 * Sticky request to reload the exchange screen's data; the subscriber removes it once handled.
 */
public class GameEvent {
}
