package visibility;

/**
 * Told when a screen comes into view and when it leaves it.
 */
public interface VisibilityListener {

    void onAppear();

    void onDisappear();
}
