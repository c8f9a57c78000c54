/*
 * Calls the presenter makes into the mass action screen: show the research and habitat sections,
 * open the research picker, and show four cost dialogs. Each dialog gets an Action that runs once
 * the player confirms.
 */
package research;

import android.util.SparseArray;

import app.callback2.Action;

import com.dorrefen.bk.model.server.Knowledge;
import com.dorrefen.bk.util.game.HabitatUtils.HabitatTypeFlags;

import java.util.List;
import java.util.Set;

import massaction2.MassActionView;

interface ResearchMassActionView extends MassActionView {

    void showSections(List allHabitats, int researchId, Set selectedHabitatTypes, Knowledge activeKnowledge, SparseArray sortTypes, Set habitatIdWithoutKnowledgeSpaceBuildings);

    void showFirstAction(int totalMetal, Action callFirstAction);

    void showSecondAction(int totalMetal, Action callSecondAction);

    void showThirdAction(int totalMetal, Action callThirdAction);

    void openResearchSelection(int selectedResearchId, int habitatTypeId, HabitatTypeFlags habitatFilter);

    void showFourthAction(int totalMetal, Action actionFinish);
}
