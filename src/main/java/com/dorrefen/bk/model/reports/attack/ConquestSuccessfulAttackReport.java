/*
 * Report for a successful conquest, whose icon and title both come from the resources of the
 * destination habitat's public type. It overrides the attack icon of AttackReport. When no
 * destination is known, it returns icon 0 and an empty title. It does not extend the failed
 * conquest base, so no ruby or silver amounts are read.
 */
package com.dorrefen.bk.model.reports.attack;

import android.content.Context;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.reports.ReportType;

import app.support.StringKeys;

public class ConquestSuccessfulAttackReport extends AttackReport {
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
        return StringKeys.conquest_successful;
    }

    @Override
    public int getResourceCategory() {
        if (mDestinationHabitat != null) {
            return mDestinationHabitat.getPublicType().res.iconRes();
        } else {
            return 0;
        }
    }

    @Override
    public ReportType getReportType() {
        return ReportType.CONQUEST_SUCCESSFUL_ATTACK;
    }

    @Override
    public String getTitle(Context context) {
        if (mDestinationHabitat != null) {
            return ResourceManager.getInstance().getStringFromContext(context, mDestinationHabitat.getPublicType().res.nameRes());
        } else {
            return "";
        }
    }
}
