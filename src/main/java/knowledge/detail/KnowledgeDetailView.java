/*
 * Presenter contract used by the fragment: showKnowledgeDetail starts loading a knowledge with the
 * session, game state, resource icon map and default values, and the three show methods are
 * invoked from the mode button.
 */
package knowledge.detail;

import app.model.collections.GameModel;
import app.view.lifecycle.ViewLifecycle;

import app.callback2.ActionCallback;

import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.Knowledge;

import java.util.Map;

interface KnowledgeDetailView extends ViewLifecycle, ActionCallback {
    void showRequirements();

    void showUpgrades();

    void showKnowledgeDetail(Session session,
                             GameModel modelState,
                             Knowledge knowledge,
                             Map resourceMap,
                             DefaultValues defaultValues);

    void showOverview();
}
