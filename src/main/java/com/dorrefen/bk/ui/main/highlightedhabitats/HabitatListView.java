package com.dorrefen.bk.ui.main.highlightedhabitats;

import mvp.MvpView;

import java.util.Map;

interface HabitatListView extends MvpView {
    /**
     * Show a list of grouped highlighted habitats.
     * @param habitats the grouped habitats to be displayed
     * @param hasLimit whether the number of habitats is within the highlighting limit.
     */
    void showGroupedHabitatList(Map habitats, boolean hasLimit);

    /**
     * Show a list of alliance highlighted habitats.
     * @param habitats the alliance habitats to be displayed
     * @param hasLimit whether the number of habitats is within the highlighting limit.
     */
    void showAllianceHabitatList(Map habitats, boolean hasLimit);

    /**
     * Show a list of player highlighted habitats.
     * @param habitats the player habitats to be displayed
     * @param hasLimit whether the number of habitats is within the highlighting limit.
     */
    void showPlayerHabitatList(Map habitats, boolean hasLimit);

    /**
     * Reports an error text to the user.
     */
    void showMessage(String errorMessage);

    /**
     * Show a list of public highlighted habitats.
     * @param habitats the public habitats to be displayed
     * @param hasLimit whether the number of habitats is within the highlighting limit.
     */
    void showWorldHabitatList(Map habitats, boolean hasLimit);
}
