/*
 * Builds the report shown when a market transport returns, filling units and resources from the
 * server content and labelling the unit list with a market-specific heading. The parent
 * applyServerReport runs first, so the shared fields and transit type are set before these values.
 */
package com.dorrefen.bk.model.reports.transit;

import android.content.Context;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.reports.ReportType;
import com.dorrefen.bk.model.server.BkServerHabitat;
import com.dorrefen.bk.model.server.BkServerReport;
import com.dorrefen.bk.model.server.BkServerReportContent;

import app.support.DrawableIds;
import app.support.StringIds;

public class MarketReturnedTransitReport extends TransitReport {

	@Override
	public void applyServerReport(BkServerReport newReport, BkServerHabitat transmitter,
            Database database) {
		super.applyServerReport(newReport, transmitter, database);

		// Assigned after the parent call, so this heading is the value the report keeps for its
		// unit list.
		mUnitsTitle = StringIds.marketUnitsTitle;
		BkServerReportContent content = newReport.content;

		mUnits = content.unitDictionary;
		mResources = content.resourceDictionary;
	}

	@Override
	public PublicHabitat getSourceHabitatAlias() {
		// Returns null, so this report exposes no source habitat alias and callers must handle the
		// null.
		return null;
	}

	@Override
	public int getReportCategory() {
		return StringIds.marketReturned;
	}

	@Override
	public int getResourceCategory() {
		return DrawableIds.returnedTransportIcon;
	}

	@Override
	public String getTitle(Context context) {
		return ResourceManager.getInstance().getStringFromContext(context,
				StringIds.marketReturned);
	}

	@Override
	public ReportType getReportType() {
		return ReportType.MARKET_RETURNED_TRANSIT;
	}

}
