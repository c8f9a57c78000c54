/*
 * View contract that receives a mission and its resource, unit and production value lists for
 * display.
 */
package missions.ui;

import com.dorrefen.bk.model.server.Mission;

import java.util.List;

import mvp.MvpView;

/**
 * App-specific mission detail view contract.
 */
interface MissionDetailView extends MvpView {
    void showSections(Mission mission, List resources, List units, List production);
}
