/*
 * View contract implemented by TroopMovementFragment; the presenter delivers a habitat, its raw
 * list of info sections, the transits and the modifiers through showMovementSections.
 */
package com.dorrefen.bk.ui.game.castle.units;

import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.TransitList;
import com.dorrefen.bk.ui.game.castle.CastleBaseView;

import java.util.List;

import app.model.collections.ModifierList;
import mvp.RefreshView;

interface TroopMovementView extends CastleBaseView, RefreshView {


  void showMovementSections(PublicHabitat habitat, List transitInfoSections,
      TransitList transitList, ModifierList modifierList);
}
