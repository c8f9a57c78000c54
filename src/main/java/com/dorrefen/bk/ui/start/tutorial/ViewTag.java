package com.dorrefen.bk.ui.start.tutorial;

/**
 * Unique Tag for views to bind to tutorial views
 */
public enum ViewTag {

    /**
     * Tutorial steps and views are matched only by these constants, so both sides must use the
     * same tag.
     */
    TITLE_BAR,
    FAB_START,
    FAB_BUILDING_LIST,
    FAB_ATTACK,
    FAB_CASTLE_VIEW,
    FAB_MAP,
    FAB_TASKS_EVENTS,
    BUTTON_BACK,
    BUTTON_OK,
    BUTTON_ACCEPT,
    BUTTON_GO_TO,
    MISSION,
    BUILDING,
    UNIT,
    TASK
}
