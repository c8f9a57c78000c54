/*
 * Stores the world id, world name, network client and net session. requestInviteLink forwards all
 * of them with the chosen provider to InviteUtils.shareInviteLink, which calls onShared with the
 * link. setWorldInfo notifies the attached view to show its sections, so attachObserver must come
 * first or that notification is lost. Until onResult delivers a session, requests pass a null
 * session.
 */
package app.invite;

import com.dorrefen.bk.net.AuthNetworkClient;
import com.dorrefen.bk.util.game.InviteUtils;

import app.callback2.ResultCallback;
import mvp.MvpView;
import app.net.parse.RxNetHandlerFactory;

class InvitePresenter implements InviteViewPresenter {

    private RxNetHandlerFactory session;
    private int worldId;
    private AuthNetworkClient inviteConfig;
    private String worldName;

    private InviteView view;
    /**
     * One header model is created per presenter and reused for every link request.
     */
    private final InviteHeaderModel headerSection = new InviteHeaderModel();

    private void notifyView() {
        if (view != null) view.showSections();
    }

    public void attachView(InviteView view) {
        this.view = view;
    }

    @Override
    public void setWorldInfo(int worldId, String worldName, AuthNetworkClient inviteConfig) {
        this.worldId = worldId;
        this.inviteConfig = inviteConfig;
        this.worldName = worldName;
        notifyView();
    }

    @Override
    public void onResult(RxNetHandlerFactory session) {
        this.session = session;
    }


    @Override
    public void requestInviteLink(InviteUtils.Provider provider, ResultCallback onShared) {
        InviteUtils.shareInviteLink(worldId, worldName, headerSection, session, inviteConfig, provider, onShared);
    }

    @Override
    public void attachObserver(MvpView tMvpView) {
        // Throws ClassCastException if the observer is not an InviteView.
        attachView((InviteView) tMvpView);
    }

    @Override
    public void onDestroyView() {
        // After this, setWorldInfo stores its values without touching the destroyed view.
        view = null;
    }
}
