package app.alliance.permission;

import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Session;

import mvp.MvpView;

/**
 * Reads the alliance permission flags of one member and hands them to the view.
 */
public class PlayerPermissionPresenter implements ViewLifecycle {

    private PlayerPermissionView view;

    @Override
    public void attachObserver(MvpView view) {
        this.view = (PlayerPermissionView) view;
    }

    /** A player that the database does not hold shows no rows. */
    public void loadPermissions(Session session, int playerId) {
        Player player = session.getDatabase().getPlayer(playerId);
        if (view != null && player != null) {
            view.showPermissions(player.getAlliancePermission());
        }
    }

    @Override
    public void onDestroyView() {
        view = null;
    }
}
