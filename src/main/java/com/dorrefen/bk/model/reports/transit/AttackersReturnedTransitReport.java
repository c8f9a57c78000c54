/*
 * Turns a server report about returning attackers into a troop-category transit report that
 * carries both the returning units and the resources they bring back. applyServerReport lets the
 * parent set the shared report fields and the transit type first, then copies the unit and
 * resource dictionaries from the report content. The other overrides return fixed category, icon,
 * title and type ids.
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

public class AttackersReturnedTransitReport extends TransitReport {

	@Override
	public void applyServerReport(BkServerReport newReport, BkServerHabitat transmitter,
			Database database) {
		super.applyServerReport(newReport, transmitter, database);
		BkServerReportContent content = newReport.content;

		// Both dictionaries come from one content object, so a report whose content is null fails
		// here after the parent has already run.
		mUnits = content.unitDictionary;
		mResources = content.resourceDictionary;
	}

	@Override
	public int getReportCategory() {
		return StringIds.troopsCategory;
	}

	@Override
	public int getResourceCategory() {
		return DrawableIds.attackersReturnedIcon;
	}

	@Override
	public String getTitle(Context context) {
		return ResourceManager.getInstance().getStringFromContext(context,
				StringIds.attackersReturnedTitle);
	}

	@Override
	public ReportType getReportType() {
		return ReportType.ATTACKERS_RETURNED_TRANSIT;
	}

}
