/*
 * Describes the player's own spy caught at a target. The link fields for the description come from
 * the report's destination habitat, and the category icon is the same drawable
 * EnemySpyCapturedReport uses.
 */
package com.dorrefen.bk.model.reports.spy;

import android.content.Context;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.reports.ReportType;
import com.dorrefen.bk.model.server.BkServerHabitat;
import com.dorrefen.bk.model.server.BkServerReport;
import com.dorrefen.bk.model.server.BkServerReportHabitat;

import app.support.DrawableIds;
import app.support.StringIds;

public class OwnSpyCapturedReport extends SpyReport {

    @Override
    public void applyServerReport(final BkServerReport report, final BkServerHabitat habitat, final Database database) {
        super.applyServerReport(report, habitat, database);

        //***** link in report text ****
        final BkServerReportHabitat destinationHabitat = report.content.destinationHabitat;

        // The link points at the destination, the opposite of EnemySpyCapturedReport, which links
        // the source.
        mLinkHabitat = mDestinationHabitat;
        // An owner id of -1 marks a free habitat; SpyReport then writes the description even when
        // the nick is null.
        mIsLinkHabitatFree = destinationHabitat.idPlayer == -1;
        mLinkHabitatPlayerNick = destinationHabitat.nick;
        mLinkHabitatAllianceName = destinationHabitat.nameAlliance;
    }

    @Override
    public int getReportCategory() {
        return StringIds.bp;
    }

    @Override
    public int getResourceCategory() {
        return DrawableIds.N7;
    }

    @Override
    public ReportType getReportType() {
        return ReportType.OWN_SPY_CAPTURED;
    }

    @Override
    public String getTitle(final Context context) {
        return mResourceManager.getStringFromContext(context, StringIds.Jw);
    }
}
