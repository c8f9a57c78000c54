/*
 * Callbacks through which a highlighted-habitats screen reports load progress, refreshes, clears
 * its selection and asks to open player, alliance, world or single-habitat views. Each call passes
 * the Worlds and HighlightedHabitats it needs, together with the player, alliance or number to
 * open.
 */
package com.dorrefen.bk.ui.main.highlightedhabitats;

import app.callback2.ActionCallbackBase;

import app.inbox.Refreshable;
import app.view.lifecycle.ViewHost;

import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.Player2;

import habitat.state.HighlightedHabitats;

interface HighlightedHabitatsActions extends ViewHost, Refreshable, ActionCallbackBase {
    void onLoadStarted();
    void onLoadFinished();
    void showPlayerHabitats(Worlds worlds, HighlightedHabitats habitat, HighlightedHabitat.HighlightedHabitatPlayer playerHabitat);
    void onRefresh2();
    void showWorldHabitats(Worlds worldList, HighlightedHabitats highlightedHabitats, int worldNumber);
    void onSelectionCleared();
    void showAllianceHabitats(Worlds worlds, HighlightedHabitats highlightedHabitats, HighlightedHabitat.HighlightedHabitatAlliance allianceHabitat);
    void showHabitatDetails(Worlds worldList, Player2 player, HighlightedHabitats highlightedHabitats, int habitatNumber);
}
