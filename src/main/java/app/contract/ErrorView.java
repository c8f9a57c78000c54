/*
 * Declares the view callbacks for messages, load start and end, and errors.
 */
package app.contract;

import mvp.MvpView;

public interface ErrorView extends MvpView {

    void showMessage(String message);

    void onLoadStarted();

    void onLoadFinished();

    void showError(Throwable e);

}
