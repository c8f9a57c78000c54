package ui.callbacks;

/**
 * Told when the fragment that owns it destroys its view.
 */
public interface ViewDestroyListener {

    void onDestroyView();
}
