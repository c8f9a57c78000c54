package views;

/**
 * Told when the view it belongs to is destroyed, to release what it holds.
 */
public interface ViewLifecycleListener {
    void onDestroyView();
}
