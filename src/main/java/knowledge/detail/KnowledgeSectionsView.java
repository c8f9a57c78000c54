package knowledge.detail;

import com.dorrefen.bk.model.habitat.HabitatKnowledgeOrder;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Knowledge;
import com.dorrefen.bk.ui.game.castle.CastleFragment;

import mvp.DialogView;

import java.util.List;

/**
 * View side of the knowledge detail screen, driven by the presenter.
 */
interface KnowledgeSectionsView extends CastleFragment, DialogView {
    /**
     * Mode values follow the fragment: 0 no action, 1 overview, 2 upgrades, 3 requirements.
     */
    void setMode(int mode);

    void showSections(Knowledge knowledge,
                      HabitatKnowledgeOrder knowledgeOrder,
                      OwnedHabitat habitat,
                      List requirements,
                      List enabledObjects,
                      List values,
                      List modifiers);
}
