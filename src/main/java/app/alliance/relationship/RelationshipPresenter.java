/*
 * Presenter contract for the relationship screen: receives the target alliance and submits the
 * chosen relationship value.
 */
package app.alliance.relationship;

import app.view.lifecycle.ViewLifecycle;

import app.callback2.ActionCallback;

import com.dorrefen.bk.model.alliance.Alliance;

public interface RelationshipPresenter extends ViewLifecycle, ActionCallback {

    void setAlliance(Alliance alliance);

    void changeRelationship(int result);

}
