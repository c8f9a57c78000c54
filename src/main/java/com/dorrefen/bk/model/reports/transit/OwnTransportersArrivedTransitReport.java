/*
 * Represents the player's own transporters arriving, in the transport category, using the arrival
 * icon it shares with the other-transport report. It copies both units and resources after the
 * parent has applied the shared fields and transit type, so the report can show the carriers and
 * the cargo together.
 */
package com.dorrefen.bk.model.reports.transit;

import android.content.Context;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.reports.ReportType;
import com.dorrefen.bk.model.server.BkServerHabitat;
import com.dorrefen.bk.model.server.BkServerReport;
import com.dorrefen.bk.model.server.BkServerReportContent;

import app.support.DrawableIds;
import app.support.StringIds;

public class OwnTransportersArrivedTransitReport extends TransitReport {

	@Override
	public void applyServerReport(BkServerReport newReport, BkServerHabitat transmitter,
            Database database) {
		super.applyServerReport(newReport, transmitter, database);

		// Content is read once into a local and must be non-null for both reads.
		BkServerReportContent content = newReport.content;

		mUnits = content.unitDictionary;
		mResources = content.resourceDictionary;
	}

	@Override
	public int getReportCategory() {
		return StringIds.transportCategory;
	}

	@Override
	public int getResourceCategory() {
		return DrawableIds.arrivedTransportIcon;
	}

	@Override
	public String getTitle(Context context) {
		return ResourceManager.getInstance().getStringFromContext(context,
				StringIds.ownTransportArrivedTitle);
	}

	@Override
	public ReportType getReportType() {
		return ReportType.OWN_TRANSPORT_ARRIVED_TRANSIT;
	}

}
