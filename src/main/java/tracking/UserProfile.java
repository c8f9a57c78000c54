package tracking;

/**
 * The player's profile as the trackers are given it.
 */
public class UserProfile {
}
