/*
 * Base for the transit reports. It extends the common report handling by decoding the transit type
 * id from the server content into a Transit.Type, and subclasses call it before reading their own
 * dictionaries.
 */
package com.dorrefen.bk.model.reports.transit;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.reports.Report;
import com.dorrefen.bk.model.server.BkServerHabitat;
import com.dorrefen.bk.model.server.BkServerReport;

abstract class TransitReport extends Report {
	/**
	 * Type of the transit for this {@link TransitReport report}.
	 */
	protected Transit.Type mType;

	@Override
	public void applyServerReport(BkServerReport newReport, BkServerHabitat transmitter,
            Database database) {
		super.applyServerReport(newReport, transmitter, database);
		// Runs after the base report is applied, so mType reflects this report's content. The id
		// mapping is left to Transit.Type.fromId.
		mType = Transit.Type.fromId(newReport.content.transitType);
	}
}
