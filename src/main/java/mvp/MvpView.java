package mvp;

/**
 * Marker for a screen's view: presenters are attached to it through
 * {@link app.view.lifecycle.ViewLifecycle#attachObserver(MvpView)} and cast it to their own view type.
 */
public interface MvpView {
}
