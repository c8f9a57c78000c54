/*
 * Event shop view contract: it adds a currency display to player-building view behaviour and
 * exposes an Action to run on completion.
 */
package com.dorrefen.bk.ui.main.eventshop;

import app.callback2.Action;
import app.callback2.ActionCallbackBase;

import com.dorrefen.bk.ui.main.playerbuilding.abstraction.PlayerBuildingView;

public interface EventShopView extends PlayerBuildingView, ActionCallbackBase {

	void setCurrency(int currency);

    Action getCompletionAction();
}
