/*
 * View contract that combines lifecycle, action callback and section display with calls to show,
 * refresh, clear and select all units of one habitat.
 */
package com.dorrefen.bk.ui.game.castle.units;

import app.callback2.ActionCallback;
import app.section.SectionView;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.model.habitat.HabitatCollection;
import com.dorrefen.bk.model.habitat.OwnedHabitat;

interface RecallUnitsView2 extends ViewLifecycle, ActionCallback, SectionView {

  void showUnitsForHabitat(HabitatCollection home, OwnedHabitat h, int emptySectionTitle, TroopType mode, PreferenceStore s);

  void refreshUnits();

  void clearUnits();

  /** Selects every troop type present for the habitat. */
  void selectAll();

}
