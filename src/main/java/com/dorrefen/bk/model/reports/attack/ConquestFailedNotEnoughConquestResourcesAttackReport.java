/*
 * Failed conquest report the factory picks when the content has partial conquest resources. Its
 * title combines the destination castle name, empty when unknown, with a resource word chosen from
 * the ruby count parsed by the base class. It reports no battle rounds.
 */
package com.dorrefen.bk.model.reports.attack;

import android.content.Context;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.reports.ReportType;

import app.support.StringKeys;

public class ConquestFailedNotEnoughConquestResourcesAttackReport extends ConquestFailedAttackReport {
    @Override
    public String getTitle(Context context) {
        final ResourceManager resourceManager = ResourceManager.getInstance();
        String resource;

        // This is the same choice as in the ratio variant: the rubies wording is used only with a
        // resources map and a non-zero present ruby count.
        if (mConquestResources != null) {
            resource = resourceManager.getStringFromContext(context, mPresentRubies != 0 ?
                    StringKeys.conquest_resource_with_rubies : StringKeys.conquest_resource_default);
        } else {
            resource = resourceManager.getStringFromContext(context, StringKeys.conquest_resource_default);
        }
        return resourceManager.getFormattedStringFromContext(context,
                StringKeys.conquest_failed_not_enough_resources_title, (mDestinationHabitat != null ? mDestinationHabitat.getLocalizedName(context) : ""), resource);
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
        return ReportType.CONQUEST_FAILED_NOT_ENOUGH_SILVER_ATTACK;
    }
}
