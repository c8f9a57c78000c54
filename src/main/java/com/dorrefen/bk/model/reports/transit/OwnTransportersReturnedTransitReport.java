/*
 * Represents the player's own transporters returning, in the transport category with the
 * returned-transport icon. Unlike the arrival report, it copies only the unit dictionary after the
 * parent call, so the returning carriers are listed while this method sets no resources.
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

public class OwnTransportersReturnedTransitReport extends TransitReport {

	@Override
	public void applyServerReport(BkServerReport newReport, BkServerHabitat transmitter,
            Database database) {
		super.applyServerReport(newReport, transmitter, database);

		mUnits = newReport.content.unitDictionary;
	}

	@Override
	public int getReportCategory() {
		return StringIds.transportCategory;
	}

	@Override
	public int getResourceCategory() {
		return DrawableIds.returnedTransportIcon;
	}

	@Override
	public String getTitle(Context context) {
		return ResourceManager.getInstance().getStringFromContext(context,
				StringIds.ownTransportReturnedTitle);
	}

	@Override
	public ReportType getReportType() {
		return ReportType.OWN_TRANSPORT_RETURNED_TRANSIT;
	}

}
