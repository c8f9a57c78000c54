/*
 * Declares a package-private castle view that joins view lifecycle and action callbacks with calls
 * for selection, loading, the building queue, building details, habitat display and dialog
 * dismissal.
 */
package com.dorrefen.bk.ui.game.castle;

import app.callback2.Action;
import app.callback2.ActionCallback;

import app.model.collections.GameModel;

import app.support.GameSession;

import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.habitat.UpgradableBuildingOrder;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.server.DefaultValues;

interface CastleView extends ViewLifecycle, ActionCallback {

	void clearSelection();

	void refreshBuildings();

	void setLoading(boolean isLoading);

    void showBuildingQueue(GameSession session, GameModel model, DefaultValues defaultValues);

	/**
	 * The dismiss action and the build-mode flag travel with the building.
	 */
	void showBuildingDetails(Building building, Action dismissAction, boolean buildModeOn);

	void showHabitat(UpgradableBuildingOrder animatedUpgradeOrder);

	void reloadData();

	void dismissDialog();
}
