/*
 * Failed conquest report used when no units survived. The factory also uses it as the fallback
 * when survivor status is unknown and neither a conqueror nor partial resources are present. Its
 * title names only the destination castle.
 */
package com.dorrefen.bk.model.reports.attack;

import android.content.Context;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.reports.ReportType;

import app.support.StringKeys;

public class ConquestFailedNotEnoughUnitsAttackReport extends ConquestFailedAttackReport {
    @Override
    public String getTitle(Context context) {
        // No resource word is added, so the parsed ruby and silver amounts do not affect this
        // title.
        return ResourceManager.getInstance().getFormattedStringFromContext(context,
                StringKeys.conquest_failed_not_enough_units_title, (mDestinationHabitat != null ? mDestinationHabitat.getLocalizedName(context) : ""));
    }

    @Override
    public int getBattleRounds() {
        return 0;
    }

    @Override
    public PublicHabitat getSourceHabitatAlias() {
        return getHabitat();
    }

    @Override
    public int getReportCategory() {
        return StringKeys.conquest_failed;
    }

    @Override
    public ReportType getReportType() {
        return ReportType.CONQUEST_FAILED_NOT_ENOUGH_UNITS_ATTACK;
    }
}
