package app.inbox;

/**
 * A list view that asks the user to confirm before its shown entries are cleared; the presenter
 * calls onVisible each time the list is shown.
 */
public interface Dismissible {
    void onVisible();
}
