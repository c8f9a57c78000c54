/*
 * Converts between the player's report-settings bitmask and a list of every ReportSetting whose
 * isActive flag comes from the mask, and back again.
 */
package com.dorrefen.bk.ui.report;

import java.util.ArrayList;

public class ReportSettingDataSource$ReportSettingList extends ArrayList<ReportSettingDataSource$ReportSetting> {

    public ReportSettingDataSource$ReportSettingList(int value) {
        super(ReportSettingDataSource$ReportSetting.values().length);
        for (ReportSettingDataSource$ReportSetting setting : ReportSettingDataSource$ReportSetting.values()) {
            // Bits that belong to no setting are dropped, so toBitmask can differ from the value
            // passed in.
            setting.isActive = (value & setting.value) != 0;
            add(setting);
        }
    }

    public int toBitmask() {
        int value = 0;
        // For example, with only ATTACK_WARNING (2) and MISSION_FINISHED (4) active the result is
        // 6. The compound assignment narrows each long value to int.
        for (ReportSettingDataSource$ReportSetting setting : this) {
            value |= (setting.isActive) ? setting.value : 0;
        }
        return value;
    }
}
