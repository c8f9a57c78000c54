package app.inbox;

/**
 * A list presenter that acts on the user's confirmed choice: onShow after the "clear"
 * confirmation (all entries), onRefresh after the "delete" confirmation (the selected entries).
 */
public interface Refreshable {
    void onShow();

    void onRefresh();
}
