/*
 * Drives the research picker: it loads the research lists for a habitat type, reacts to the view's
 * type and research choices, and is told when the picker closes.
 */
package research;

import android.content.Context;

import app.model.collections.GameModel;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.Session;

interface ResearchSelectionPresenter extends ViewLifecycle {
	void selectHabitatType(int habitatTypeId);

	void selectKnowledge(int knowledgeId);

	void loadResearchData(Context context, Session session, GameModel gameModel, int habitatTypeId, int initialHabitatTypeId, int knowledgeId);

	void onClosed();
}
