/*
 * Calls the fragment makes on the presenter: showMission starts loading, and the other three run
 * the button action for states 1, 2 and 3, in declared order.
 */
package app.mission;

import app.callback2.ActionCallback;

import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.server.Mission;

import app.model.collections.GameModel;

import app.view.lifecycle.ViewLifecycle;

interface MissionDetailView extends ViewLifecycle, ActionCallback {
   void showCastleUpgrade();

   void showBuildingUpgrade();

   void showSpeedupOption();

   void showMission(Session session, GameModel gameModel, Mission mission, boolean forceShow);
}
