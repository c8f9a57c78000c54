package account;

/**
 * The marker for {@link AccountFragment} screen.
 */
public interface AccountScreenMarker {
}
