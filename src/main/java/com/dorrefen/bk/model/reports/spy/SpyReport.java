/*
 * Shared base for spy reports. applyServerReport stores the resource manager and the copper
 * amount; subclasses call it first and then set the link habitat fields, which buildDescription
 * later turns into lines of text. A null link habitat gives no description.
 */
package com.dorrefen.bk.model.reports.spy;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.reports.Report;
import com.dorrefen.bk.model.server.BkServerHabitat;
import com.dorrefen.bk.model.server.BkServerReport;

import app.support.StringIds;
import support.TextConstants;

abstract class SpyReport extends Report {

    /**
     * Habitat the description links to; while it is null, buildDescription returns null.
     */
    PublicHabitat mLinkHabitat;

    String mLinkHabitatPlayerNick;
    String mLinkHabitatAllianceName;
    /**
     * True when the link habitat's owner id is -1.
     */
    boolean mIsLinkHabitatFree;

    /**
     * Set in applyServerReport; the subclasses' getTitle methods read it.
     */
    protected ResourceManager mResourceManager;

    @Override
    public void applyServerReport(final BkServerReport report, final BkServerHabitat habitat, final Database database) {
        super.applyServerReport(report, habitat, database);

        //***** plunder ****
        mResourceManager = ResourceManager.getInstance();
        mCopperAmount = report.content.copperAmount;
    }

    @Override
    protected String buildDescription(final PublicHabitat habitat) {

        // Don't display any text if there's no target habitat
        if (mLinkHabitat == null) {
            return null;
        }
        // Non free habitats and no Nick -> no link icons.
        if (mLinkHabitatPlayerNick != null || mIsLinkHabitatFree) {
            final StringBuilder str = new StringBuilder();
            final ResourceManager res = ResourceManager.getInstance();
            // The "isExtendedLinkEnabled" preference defaults to true; when it is false, no lines
            // are appended to the builder.
            final boolean showHabitatIcons = res.getDefaultPreferences().getBoolean("isExtendedLinkEnabled", true);
            if (showHabitatIcons) {
                // Name
                str.append(res.getStringWithArgs(mLinkHabitat.getPublicType().res.infoTextRes(), mLinkHabitat.getDisplayName()));
                str.append(TextConstants.SEPARATOR);
                // Nick
                str.append(res.getStringWithArgs(
                        StringIds.Sj,
                        mLinkHabitatPlayerNick != null
                                ? mLinkHabitatPlayerNick
                                : ResourceManager.getInstance().getString(mLinkHabitat.getPublicType().res.nameRes()) + " "
                                + mLinkHabitat.getId2()));
                str.append(TextConstants.SEPARATOR);

                // Ally, if present
                if (mLinkHabitatAllianceName != null) {
                    str.append(res.getStringWithArgs(StringIds.s1, mLinkHabitatAllianceName));
                    str.append(TextConstants.SEPARATOR);
                }
            }
            return str.toString();
        } else {
            return super.buildDescription(habitat);
        }
    }
}
