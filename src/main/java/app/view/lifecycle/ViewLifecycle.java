/*
 * Declares attaching an MvpView observer and a callback for view destruction.
 */
package app.view.lifecycle;

import mvp.MvpView;

public interface ViewLifecycle {

    void attachObserver(MvpView view);

    void onDestroyView();
}
