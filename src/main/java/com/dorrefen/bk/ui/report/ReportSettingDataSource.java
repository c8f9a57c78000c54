/*
 * Builds the report-settings rows from the current player's settings mask and records which
 * settings start active, by ordinal. loadSettings must run before getSettingList returns a list
 * and before items holds any rows. Each call replaces the list, the rows and the active set.
 */
package com.dorrefen.bk.ui.report;

import app.support.GameSession;
import com.dorrefen.bk.ui.common.adapter.ListDataSource;
import com.dorrefen.bk.ui.view.cell.SectionViewFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ReportSettingDataSource extends ListDataSource {
    private ReportSettingDataSource$ReportSettingList settingList;

    private Set<Integer> activeSettings = new HashSet<>();

    public Set<Integer> getActiveSettings() {
        return activeSettings;
    }

    @Override
    public SectionViewFactory createItem(int aKey) {
        SectionViewFactory result;
        // Only key 0, the view type of every row built in loadSettings, has a factory; any other
        // key yields null.
        switch (aKey) {
        case 0:
            result = SectionViewFactory.DEFAULT;
            break;
        default:
            result = null;
        }
        return result;
    }

    public void loadSettings(GameSession c) {
        settingList = new ReportSettingDataSource$ReportSettingList(c.session.player.getReportSettings());

        // A new set is created on each load, so a set obtained earlier from getActiveSettings does
        // not reflect the reload.
        activeSettings = new HashSet<>();

        items = new ArrayList<>(settingList.size());

        for (ReportSettingDataSource$ReportSetting setting : settingList) {
            // Each row receives the shared settingList and its setting's ordinal, and is built as
            // not clickable.
            items.add(super.itemBuilder(0, new ReportSettingEntry(setting.ordinal(), settingList)).setClickable(false).build());

            if (setting.isActive) {
                activeSettings.add(setting.ordinal());
            }
        }
    }

    public ReportSettingDataSource$ReportSettingList getSettingList() {
        return settingList;
    }
}
