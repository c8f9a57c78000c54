package app.inbox;

/**
 * A list presenter that acts on the user's confirmed choice: onShow for the shown (selected)
 * entries, onRefresh for all of them.
 */
public interface Refreshable {
    void onShow();

    void onRefresh();
}
