package screens;

/**
 * Marks a view that shows its content as a list. The views that extend it declare their own
 * members; callers use none through this type.
 */
public interface ListScreen {
}
