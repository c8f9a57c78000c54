/*
 * Represents the player's own defenders coming back, with its own returned-defenders category and
 * icon. Like the arrival report, it copies only units after the parent call has set the shared
 * fields and transit type. Resources are not read from the content.
 */
package com.dorrefen.bk.model.reports.transit;

import android.content.Context;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.reports.ReportType;
import com.dorrefen.bk.model.server.BkServerHabitat;
import com.dorrefen.bk.model.server.BkServerReport;

import app.support.DrawableIds;
import app.support.StringIds;

public class OwnDefendersReturnedTransitReport extends TransitReport {

	@Override
	public void applyServerReport(BkServerReport newReport, BkServerHabitat transmitter,
            Database database) {
		super.applyServerReport(newReport, transmitter, database);
		// The parent call has already run, so the units are added to a report whose shared fields
		// and transit type are already set.
		mUnits = newReport.content.unitDictionary;
	}

	@Override
	public int getReportCategory() {
		return StringIds.returnedDefendersCategory;
	}

	@Override
	public int getResourceCategory() {
		return DrawableIds.defendersReturnedIcon;
	}

	@Override
	public String getTitle(Context context) {
		return ResourceManager.getInstance().getStringFromContext(context,
				StringIds.ownDefendersReturnedTitle);
	}

	@Override
	public ReportType getReportType() {
		return ReportType.OWN_DEFENDERS_RETURNED_TRANSIT;
	}

}
