/*
 * Navigation contract for the closest-habitats screen. It opens an own habitat by id within a game
 * model and session, a public habitat, or a public habitat type, alongside action callbacks and
 * view lifecycle.
 */
package com.dorrefen.bk.ui.main.closesthabitats;

import app.callback2.ActionCallback;
import app.callback2.ActionCallbackBase;

import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.PublicHabitat;

import app.model.collections.GameModel;

import app.view.lifecycle.ViewLifecycle;

public interface ClosestHabitatsView extends ViewLifecycle, ActionCallback, ActionCallbackBase {

	void showHabitat(GameModel gameModel, Session session, int habitatId);

	void showPublicHabitat(PublicHabitat publicHabitat);

	void showHabitatType(PublicHabitat.Type.PublicType publicType);

}
