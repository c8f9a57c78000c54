/*
 * Holds the target alliance and the attached view, and sends the chosen relationship through a
 * ServerRequests instance. setAlliance stores the alliance and asks the view to rebuild its list.
 * changeRelationship posts the alliance id and the chosen value using the context received in
 * onResult, passing notifyViewFinished as the completion callback. After onDestroyView clears the
 * view, both notifications are skipped.
 */
package app.alliance.relationship;

import app.network.ServerRequests;
import app.network.TaskScheduler;

import mvp.MvpView;

import com.dorrefen.bk.model.alliance.Alliance;

import app.net.parse.RxNetHandlerFactory;

class RelationshipPresenterImpl implements RelationshipPresenter {

    private RxNetHandlerFactory context;
    private RelationshipView view;
    private final TaskScheduler requester = new ServerRequests();

    private Alliance alliance;

    private void notifyViewFinished() {
        if (this.view != null) {
            view.closeWithResult();
        }
    }

    private void notifyViewRefresh() {
        if (this.view != null) {
            view.sendRequest();
        }
    }

    //region ViewLifecycle

    @Override
    public void onResult(RxNetHandlerFactory context) {
        this.context = context;
    }

    @Override
    public void attachObserver(MvpView view) {
        setView((RelationshipView) view);
    }

    @Override
    public void onDestroyView() {
        view = null;
    }

    //endregion

    //region RelationshipPresenter

    @Override
    public void setAlliance(Alliance alliance) {
        this.alliance = alliance;
        notifyViewRefresh();
    }

    public void setView(RelationshipView view) {
        this.view = view;
    }

    @Override
    public void changeRelationship(int result) {
        // Needs setAlliance to have run first, and the context stays null until onResult supplies
        // it.
        requester.postTaskWithRange(context, alliance.getId(), result, this::notifyViewFinished);
    }

    //endregion
}
