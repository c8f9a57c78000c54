/*
 * Lists the report kinds a player can switch on or off, each with an icon, a label and one bit in
 * the report settings mask. Constants are grouped by icon, so their declaration order differs from
 * their bit order. The declaration order gives the ordinal that the data source uses to identify
 * rows.
 */
package com.dorrefen.bk.ui.report;

import com.dorrefen.bk.R;

/**
 * Wrapper for all the reports.
 * <p/>
 * 
 */
public enum ReportSettingDataSource$ReportSetting {
    ATTACK_WARNING(1, R.drawable.transit_defense, R.string.attack_warning),
    LOST_FOREIGN_DEFENDER(9, R.drawable.transit_defense, R.string.lost_foreign_defenders), 
    LOST_CASTLE(16, R.drawable.transit_defense, R.string.lost_castle),

    BATTLE_ROUND_FINISHED(8, R.drawable.transit_attack, R.string.battle_report),
    CONQUEST(11, R.drawable.transit_attack, R.string.successful_conquest), 
    CONQUEST_FAILED(10, R.drawable.transit_attack, R.string.failed_conquest),

    TRANSIT_FINISHED(6, R.drawable.trade, R.string.transit_report), 
    DELIVERED_RESOURCES(14, R.drawable.trade, R.string.delivered_resources), 
    DELIVERED_DEFENCE(15, R.drawable.trade, R.string.delivered_defense),

    KNOWLEDGE_RESEARCHED(3, R.drawable.research, R.string.knowledge_researched_report),

    MISSION_FINISHED(2, R.drawable.mission, R.string.mission_report),

    SPY_FINISHED(7, R.drawable.transit_spy, R.string.spy_report),
    SPY_CAPTURED(13, R.drawable.spy_captured, R.string.spy_captured_report);

    public final int iconResId;
    public final int textResId;
    public final long value;
    /**
     * Enum constants exist once per process, so this flag is shared state, and each new
     * ReportSettingList overwrites it.
     */
    boolean isActive;

    /**
     * For example, bitPosition 13 (SPY_CAPTURED) gives value 8192; the shift runs in int
     * arithmetic and is then widened to long.
     */
    ReportSettingDataSource$ReportSetting(int bitPosition, int iconResId, int textResId) {
        // flag bit of this setting within the report settings bitmask
        value = 1 << bitPosition;
        this.iconResId = iconResId;
        this.textResId = textResId;
        isActive = false;
    }

    @Override
    public String toString() {
        // Debug text such as "ATTACK_WARNING - NO".
        return name() + " - " + (isActive ? "YES" : "NO");
    }
}
