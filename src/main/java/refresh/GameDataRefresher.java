package refresh;

import com.dorrefen.bk.ui.main.BkBaseActivity;

import org.greenrobot.eventbus.EventBus;

import app.bus.events.GameLoadedEvent;
import events.RefreshEvent;
import app.support.GameSession;

/**
 * Brings the game data up to date: the session is updated from the server, then the open screens
 * are asked to refresh.
 */
public class GameDataRefresher {

    private final GameSession session;
    private final BkBaseActivity activity;

    public GameDataRefresher(GameSession session, BkBaseActivity activity) {
        this.session = session;
        this.activity = activity;
    }

    public void start() {
        com.dorrefen.bk.model.GameSession.sendRequestWithoutData(session.session, activity.getRequestHelper(),
                GameDataRefresher::postRefresh);
    }

    private static void postRefresh() {
        EventBus.getDefault().post(new RefreshEvent());
        // Sticky: the events screen takes it when it registers, with its presenter set up.
        EventBus.getDefault().postSticky(new GameLoadedEvent());
    }
}
