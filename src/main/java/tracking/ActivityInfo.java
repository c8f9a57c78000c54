package tracking;

/**
 * An activity of the player that the trackers are told about.
 */
public class ActivityInfo {
}
