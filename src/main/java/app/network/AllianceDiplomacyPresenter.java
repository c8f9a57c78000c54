/*
 * Contract the diplomacy fragment uses to drive its presenter. It covers initialization from the
 * player and server defaults, search input binding, sorting changes, and collecting the alliances
 * the user hides so they can be reported when the screen stops.
 */
package app.network;

import app.callback2.ActionCallback;
import app.callback2.ActionCallbackBase;

import com.trello.rxlifecycle3.LifecycleProvider;

import com.dorrefen.bk.model.DiplomacyList;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.ui.main.background.LifecycleAwarePresenter;

import java.util.Set;

import io.reactivex.Observable;

public interface AllianceDiplomacyPresenter extends LifecycleAwarePresenter, ActionCallbackBase, ActionCallback {

  void initialize(Player2 player, DefaultValues config, Set excludedAlliances);

  void reportHiddenAlliances();

  DiplomacyList.Sorting getSorting();

  void bindSearchInput(Observable<CharSequence> searchText, LifecycleProvider lifecycle);

  void setSorting(DiplomacyList.Sorting sorting);

  void setAllianceHidden(int allianceId, boolean hidden);
}
