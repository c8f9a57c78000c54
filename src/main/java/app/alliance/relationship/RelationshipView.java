/*
 * Callbacks the presenter uses to rebuild the list and close the screen.
 */
package app.alliance.relationship;

import mvp.MvpView;

public interface RelationshipView extends MvpView {
    void sendRequest();

    void closeWithResult();
}
