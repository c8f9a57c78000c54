/*
 * Failed conquest report for the case the factory selects when a conqueror is present, with
 * conquest resources read by the shared base. It also stores the conqueror from the server
 * content. Its title combines the castle name with a resource word. It reports no battle rounds
 * and belongs to the conquest failed category.
 */
package com.dorrefen.bk.model.reports.attack;

import android.content.Context;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.reports.ReportType;
import com.dorrefen.bk.model.server.BkServerHabitat;
import com.dorrefen.bk.model.server.BkServerReport;

import app.support.StringKeys;

public class ConquestFailedLessConquestResourcesRatioAttackReport extends ConquestFailedAttackReport {
    @Override
    public void applyServerReport(BkServerReport serverReport, BkServerHabitat serverHabitat, Database gameContext) {
        super.applyServerReport(serverReport, serverHabitat, gameContext);
        // The other two failed conquest variants do not copy the conqueror here.
        mConqueror = serverReport.content.conqueror;
    }

    @Override
    public String getTitle(Context context) {
        String castleName = mDestinationHabitat != null ? mDestinationHabitat.getLocalizedName(context) : "";
        final ResourceManager resourceManager = ResourceManager.getInstance();
        String resource;

        // The rubies wording needs both a resources map and a non-zero mPresentRubies. For
        // example, a present ruby count of 3 picks it, while a count of 0 or a missing map falls
        // back to the default wording.
        if (mConquestResources != null) {
            resource = resourceManager.getStringFromContext(context, mPresentRubies != 0 ?
                    StringKeys.conquest_resource_with_rubies : StringKeys.conquest_resource_default);
        } else {
            resource = resourceManager.getStringFromContext(context, StringKeys.conquest_resource_default);
        }
        return resourceManager.getFormattedStringFromContext(context,
                StringKeys.conquest_failed_less_ratio_title, castleName, resource);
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
        return ReportType.CONQUEST_FAILED_LESS_SILVER_RATIO_ATTACK;
    }
}
