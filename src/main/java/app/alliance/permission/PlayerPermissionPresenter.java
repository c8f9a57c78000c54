package app.alliance.permission;

import app.net.parse.RxNetHandlerFactory;
import app.network2.ServerRequestApi;
import app.network2.ServerRequestSender;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.util.game.AlliancePermission;

import mvp.MvpView;

/**
 * Reads the alliance permission flags of one member and hands them to the view; grants or takes
 * away one right of the member (AllianceAction/setPermission), whose answer updates the model.
 */
public class PlayerPermissionPresenter implements ViewLifecycle {

    private final ServerRequestApi requests = new ServerRequestSender();
    private PlayerPermissionView view;

    @Override
    public void attachObserver(MvpView view) {
        this.view = (PlayerPermissionView) view;
    }

    /**
     * A player that the database does not hold shows no rows. The rights can be changed by a
     * player who holds the right to change them, for another member of the own alliance.
     */
    public void loadPermissions(Session session, int playerId) {
        Player player = session.getDatabase().getPlayer(playerId);
        Player2 own = session.getPlayer();
        if (view != null && player != null) {
            boolean editable = playerId != own.getId() && player.isInAlliance()
                    && player.getAlliance().getId() == own.getAlliance().getId()
                    && AlliancePermission.PERMISSION_CHANGE_PERMISSION.grants(own.getAlliancePermission());
            view.showPermissions(player.getAlliancePermission(), editable);
        }
    }

    /** Sends the member's flags with the right granted, or taken away when it is held; the answer's rights are shown. */
    public void togglePermission(RxNetHandlerFactory requestHolder, Session session, int playerId, AlliancePermission permission) {
        Player player = session.getDatabase().getPlayer(playerId);
        if (player != null) {
            int flags = player.getAlliancePermission();
            flags = permission.grants(flags) ? flags & ~permission.value : flags | permission.value;
            requests.fetchRelation(requestHolder, playerId, flags, () -> loadPermissions(session, playerId));
        }
    }

    @Override
    public void onDestroyView() {
        view = null;
    }
}
