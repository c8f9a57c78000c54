/*
 * Extends the view lifecycle with data delivery, state refresh and dismissal callbacks.
 */
package app.view.lifecycle;

public interface ViewHost extends ViewLifecycle {
    void onDataLoaded(Object data);

    void refreshState();

    void dismiss();
}
