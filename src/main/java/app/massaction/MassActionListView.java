/*
 * View callback for showing the sorted, filtered mass action list.
 */
package app.massaction;

import com.dorrefen.bk.ui.game.castle.massaction.actions.MassAction;

import java.util.List;

import mvp.MvpView;

public interface MassActionListView extends MvpView {
  void showMassActions(List<MassAction> actions);
}
