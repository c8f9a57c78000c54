package events;

/**
 * Asks the game screen to hide the dialog it shows.
 */
public class DismissDialogEvent {
}
