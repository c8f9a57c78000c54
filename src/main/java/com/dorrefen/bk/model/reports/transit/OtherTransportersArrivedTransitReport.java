/*
 * Represents another player's transporters arriving, filed under the transport category. After the
 * parent sets the shared fields and transit type, only the resource dictionary is copied, so this
 * report carries delivered goods while this method sets no units.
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

public class OtherTransportersArrivedTransitReport extends TransitReport {

	@Override
	public void applyServerReport(BkServerReport newReport, BkServerHabitat transmitter,
            Database database) {
		super.applyServerReport(newReport, transmitter, database);
		// Reads the content directly, so a report without content throws a NullPointerException
		// here.
		mResources = newReport.content.resourceDictionary;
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
				StringIds.otherTransportArrivedTitle);
	}

	@Override
	public ReportType getReportType() {
		return ReportType.OTHER_TRANSPORT_ARRIVED_TRANSIT;
	}

}
