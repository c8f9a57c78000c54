/*
 * Calls the picker's presenter makes into the view: check a habitat type, show the research lists,
 * or close with a result.
 */
package research;

import com.dorrefen.bk.ui.main.background.BackgroundView;

import java.util.List;

interface ResearchSelectionView extends BackgroundView {
	void setHabitatType(int habitatType);

	void finishWithResult(int habitatType, int resourceId);

	void setHabitats(List selectedKnowledge, List allKnowledge, int knowledgeId);
}
