package com.dorrefen.bk.ui.game.castle.massaction.missions;

import app.callback2.Action;

import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.util.game.HabitatUtils;

import app.model.collections.MissionList;

/**
 * Allows external interactions with the Missions View. Follows the MVP pattern.
 */
interface MissionsPresenter extends ViewLifecycle {

    /**
     * Setup list of missions.
     *
     * @param missions current missions from server
     * @param availableTypes types of habitat that are available for the current user
     * @param key suffix of the preference keys the selection is stored under
     */
    void setupMissions(MissionList missions, HabitatUtils.HabitatTypeFlags availableTypes, String key);

    /**
     * Selects all visible missions when "Select all" is switched to "true", otherwise clears the
     * selection.
     * @param isSelectedAll property to indicate is all missions should be selected (if true -
     *                      all will be selected).
     */
    void restoreSelection(boolean isSelectedAll);

    /**
     * Saves missions selection to preferences.
     *
     * @param callback callback that should be called when the saving procedure is finished
     */
    void saveSelection(Action callback);

    /**
     * Switch expand types.
     *
     * @param type new type of expanding (e.g. switching between castle, fortress...).
     */
    void switchHabitatType(PublicHabitat.Type.PublicType type);
}
