package com.dorrefen.bk.ui.game.castle.massaction.missions;

import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.Mission;
import com.dorrefen.bk.ui.main.background.BackgroundView;

import java.util.List;
import java.util.Set;

/**
 * Allows external interactions with the Missions Presenter. Follows the MVP pattern.
 */
interface MissionsView extends BackgroundView {

    /**
     * Shows content (the missions that should be displayed on the screen).
     *
     * @param missions missions of the selected habitat type.
     * @param selectedIds selected ids of missions.
     * @param selectedType selected type of the missions.
     */
    void showContent(List<Mission> missions, Set<Integer> selectedIds,
                     PublicHabitat.Type.PublicType selectedType);

    /**
     * Shows the list of missions.
     */
    void showMissionsList();
}
