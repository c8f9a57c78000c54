/*
 * Callbacks the presenter makes into the fragment: showDetails delivers the mission, its record
 * and four value lists, and setActionState the button state from 0 to 3.
 */
package app.mission;

import app.callback2.Action;

import com.dorrefen.bk.model.habitat.MissionRecord;
import com.dorrefen.bk.model.server.Mission;
import com.dorrefen.bk.ui.game.castle.CastleBaseView;

import java.util.List;

import mvp.DialogView;

interface MissionDetailListener extends CastleBaseView, DialogView {
   void showDetails(Mission mission, MissionRecord selectedHabitat, List primaryValues, List secondaryValues, List thirdValues, List fourthValues, Action actionStateProvider);

   void setActionState(int state);
}
