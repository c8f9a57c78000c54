package app.regionmap.view;

import app.support.GameSession;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.server.BkRegionControlItem;

import java.util.List;

/**
 * Finds the alliance that controls a region of the region map.
 */
public class AllianceLookup {
    private final GameSession session;

    public AllianceLookup(GameSession session) {
        this.session = session;
    }

    /**
     * Returns null for an uncontrolled or unknown region and for a disconnected session.
     */
    public Alliance findForRegion(int regionId) {
        if (session == null || session.session == null || !session.session.isConnected()) {
            return null;
        }
        Database database = session.session.getDatabase();
        List<BkRegionControlItem> controls = database.getRegionsControls();
        if (controls == null) {
            return null;
        }
        for (BkRegionControlItem item : controls) {
            if (item.getRegionId() == regionId) {
                return item.getAllianceId() == -1 ? null : database.getAlliance(item.getAllianceId());
            }
        }
        return null;
    }
}
