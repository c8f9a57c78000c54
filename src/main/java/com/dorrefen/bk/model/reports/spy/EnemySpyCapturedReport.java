/*
 * Describes an enemy spy caught at the player's habitat. After the parent applies the common data,
 * the description link points at the spy's source habitat, and the owner nick, alliance name and
 * free flag are copied from the report's source habitat when one is present.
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

public class EnemySpyCapturedReport extends SpyReport {

    @Override
    public void applyServerReport(final BkServerReport report, final BkServerHabitat habitat, final Database database) {
        super.applyServerReport(report, habitat, database);

        final BkServerReportHabitat sourceHabitat = report.content.sourceHabitat;

        // The link habitat is set even when the report has no source habitat; in that case the
        // nick, alliance and free flag keep the values they already had.
        mLinkHabitat = mSourceHabitat;
        if (sourceHabitat != null) {
            // An owner id of -1 marks a free habitat, which lets SpyReport build a description
            // even without a nick.
            mIsLinkHabitatFree = sourceHabitat.idPlayer == -1;
            mLinkHabitatPlayerNick = sourceHabitat.nick;
            mLinkHabitatAllianceName = sourceHabitat.nameAlliance;
        }
    }

    @Override
    public int getReportCategory() {
        return StringIds.dp;
    }

    @Override
    public int getResourceCategory() {
        return DrawableIds.N7;
    }

    @Override
    public ReportType getReportType() {
        return ReportType.ENEMY_SPY_CAPTURED;
    }

    @Override
    public String getTitle(final Context context) {
        return mResourceManager.getStringFromContext(context, StringIds.D);
    }
}
