/*
 * Lifecycle-aware listener told when alliance lists load, with the database, extra scores and the
 * id to select.
 */
package app.alliance;

import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.Database;

import java.util.List;

public interface AllianceSelectListener extends ViewLifecycle {
    void onAllianceListLoaded(Database database, List scores, int allianceId);
}
