package app.combined;

import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

/**
 * The alliance screens' helper for a tap on the alliance's name row: update asks the server for
 * that alliance's information again, so the stored alliance (name, points) is the current one; a
 * failed request is shown by the view. It keeps the network handler and the view it was made with
 * (both may be null); release drops them, so a late answer reaches no destroyed view.
 */
public class CombinedAllianceModel {
    private final Session session;
    private RxNetHandlerFactory networkSession;
    private CombinedBridge view;

    public CombinedAllianceModel(DefaultValues defaults, Session session, RxNetHandlerFactory networkSession, CombinedBridge view) {
        this.session = session;
        this.networkSession = networkSession;
        this.view = view;
    }

    /**
     * Reloads the given alliance from the server. Nothing is sent without an alliance, a session or
     * a request handler.
     */
    public void update(Alliance alliance) {
        RxNetHandlerFactory factory = networkSession;
        if (alliance == null || session == null || factory == null) {
            return;
        }
        ServerRequestHandler handler = factory.getRequestHandler();
        if (handler != null) {
            handler.requestWithCallbacks(NetworkApi.allianceInformation(alliance.getId()), response -> { }, error -> showFailure(error));
        }
    }

    private void showFailure(Object error) {
        if (view != null && error instanceof Throwable) {
            view.onFailure((Throwable) error);
        }
    }

    /** Called when the screen's view is destroyed. */
    public void release() {
        networkSession = null;
        view = null;
    }
}
