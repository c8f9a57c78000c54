/*
 * Presenter operations for the alliance screen. initialize supplies the session, game session and
 * worlds; the other methods are user or event triggers that send requests or render again.
 */
package alliance;

import app.callback2.ActionCallback;
import app.callback2.ResultAction;
import events.MapChangedEvent;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.ui.game.castle.map.MenuActions;

interface AlliancePresenterContract extends ViewLifecycle, ActionCallback {
	void initialize(Session session, GameSession2 gameSession, Worlds worlds);

	void onRefresh();

	void onDescriptionChanged(String text);

	void onDescriptionPaused();

	void onRankChanged(int rank);

	void onAllianceChanged(MapChangedEvent event);

	void onNameChanged(String text);

	void onLeaveAlliance();

	void onRequestJoin();
	
	void onMenuAction(MenuActions action);

	void onTextUpdated();
	
	void onAllianceUpdated(Alliance alliance);

	/**
	 * The action's call result is taken as the text to send.
	 */
	void onRunCommand(ResultAction action);

}
