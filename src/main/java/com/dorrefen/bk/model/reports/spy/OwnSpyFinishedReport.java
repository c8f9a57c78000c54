/*
 * Holds the result of the player's own finished spy mission. After the parent applies the common
 * data, applyServerReport fills the link fields from the destination habitat, then copies units,
 * resources, buildings, hero id and private habitat type into the shared report fields. The
 * expansion habitats are ordered nearest first by hex distance from the destination, with ties
 * ordered by name.
 */
package com.dorrefen.bk.model.reports.spy;

import android.content.Context;
import android.util.SparseIntArray;

import androidx.annotation.Nullable;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.reports.ReportType;
import com.dorrefen.bk.model.server.BkServerHabitat;
import com.dorrefen.bk.model.server.BkServerReport;
import com.dorrefen.bk.model.server.BkServerReportContent;
import com.dorrefen.bk.model.server.BkServerReportHabitat;
import com.dorrefen.bk.model.server.BkServerReportHero;

import java.util.Arrays;

import app.habitat2.DistanceCalculator;

import app.support.DrawableIds;
import app.support.StringIds;

public class OwnSpyFinishedReport extends SpyReport {

    /**
     * Returns a negative value when left is nearer to origin. For example, distances 3 and 5 give
     * -2, so left sorts first; equal distances fall back to comparing names, so "A" sorts before
     * "B".
     */
    private static int compareByDistance(
        BkServerReportHabitat origin,
        BkServerReportHabitat left,
        BkServerReportHabitat right
    ) {
        int distanceToLeft = DistanceCalculator.hexDistance(origin.mapX, origin.mapY, left.mapX, left.mapY);
        int distanceToRight = DistanceCalculator.hexDistance(origin.mapX, origin.mapY, right.mapX, right.mapY);
        int result = distanceToLeft - distanceToRight;
        if (result == 0) {
            result = left.getName().compareTo(right.getName());
        }
        return result;
    }

    @Override
    public void applyServerReport(final BkServerReport report, final BkServerHabitat habitat, final Database database) {
        super.applyServerReport(report, habitat, database);

        final BkServerReportContent content = report.content;
        final BkServerReportHabitat destinationHabitat = content.destinationHabitat;

        mLinkHabitat = mDestinationHabitat;
        mIsLinkHabitatFree = destinationHabitat.idPlayer == -1;
        mLinkHabitatPlayerNick = destinationHabitat.nick;
        mLinkHabitatAllianceName = destinationHabitat.nameAlliance;

        // Unit and resource data come with their section heading ids, set as pairs for display.
        mUnitsTitle = StringIds.Zo;
        mUnits = content.unitDictionary;

        mResourcesTitle = StringIds.Yo;
        mResources = content.resourceDictionary;

        // Buildings are taken only when the list is non-empty; otherwise mBuildings keeps its
        // current value.
        if (content.buildings != null && content.buildings.size() > 0) {
            mBuildings = report.content.buildings;
        }

        final BkServerReportHero hero = content.hero;
        // Without a hero, mHeroId is left unchanged.
        if (hero != null) {
            mHeroId = hero.heroId;
        }

        this.privateHabitatType = content.privateHabitatType;
        // Sorting uses the destination habitat as the origin of every distance.
        this.expansionHabitats = sortExpansionHabitats(
            content.destinationHabitat,
            content.expansionHabitats
        );
    }

    /**
     * Sorts the given array in place and returns that same array, so the report content's
     * expansionHabitats ends up reordered as well. A null origin or a null array skips sorting and
     * returns the input as it was.
     */
    private BkServerReportHabitat[] sortExpansionHabitats(
        @Nullable final BkServerReportHabitat origin,
        @Nullable final BkServerReportHabitat[] habitats
    ) {
        if (origin != null && habitats != null) {
            Arrays.sort(
                habitats,
                (l, r) -> compareByDistance(origin, l, r)
            );
        }
        return habitats;
    }

    @Override
    public int getReportCategory() {
        return StringIds.fp;
    }

    @Override
    public int getResourceCategory() {
        return DrawableIds.w8;
    }

    @Override
    public ReportType getReportType() {
        return ReportType.OWN_SPY_FINISHED;
    }

    @Override
    public String getTitle(final Context context) {
        return mResourceManager.getStringFromContext(context, StringIds.Iw);
    }
}
