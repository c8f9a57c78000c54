package com.dorrefen.bk.ui.game.alliance.buildings;

import android.util.SparseIntArray;

import com.dorrefen.bk.model.habitat.HabitatResourceMap;
import com.dorrefen.bk.model.habitat.OwnedHabitat;

import java.util.List;

import mvp.BuildingErrorListener;
import mvp.MvpView;

/**
 * View of the alliance deposits screen: the current habitat's resources that can be deposited,
 * the alliance's stock, and the amounts the player has picked so far.
 */
public interface AllianceDepositsView extends MvpView, BuildingErrorListener {
    /**
     * depositLimit is how much the player may still deposit; medalData is the player's alliance
     * medal entries.
     */
    void showDeposits(OwnedHabitat habitat, HabitatResourceMap habitatResources, HabitatResourceMap allianceResources,
            int depositLimit, List<?> medalData);

    void showUsedResources(SparseIntArray usedResources);
}
