/*
 * Presenter contract for the recruiting screen. init loads the state, and then the selection,
 * count and dialog calls act on it; the ActionCallback side delivers the network handler.
 */
package app.unit;

import app.callback2.ActionCallback;
import app.model.collections.GameModel;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.Unit;

interface UnitRecruitingContract extends ViewLifecycle, ActionCallback {

    void updateSelection(boolean emerald);

    void init(Session session, GameModel gameState, DefaultValues rules, Unit unit, boolean emerald);

    void showRecruitDialog();

    void setRecruitCount(int count);
}
