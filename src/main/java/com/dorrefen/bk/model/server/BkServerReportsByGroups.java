/*
 * Response model for a page of grouped reports, carrying the report and habitat payload and counts
 * of reports before and after the page, which start at -1. toReports turns each server report into
 * a Report through a ReportFactory. It pairs each report with the habitat from the same payload
 * whose id equals the report's habitat field.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSObject;
import com.dorrefen.bk.engine.net.RequestResponse;
import com.dorrefen.bk.model.reports.Report;
import com.dorrefen.bk.model.reports.ReportFactory;
import com.dorrefen.bk.util.collections.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

import galvodex.Extract;
import galvodex.GalvoDex;

public class BkServerReportsByGroups extends RequestResponse {

    @Extract(name = "Data")
    public BkServerData data;

    @Extract
    public int reportsBeforeCount = -1;
    @Extract
    public int reportsAfterCount = -1;

    public List toReports(ReportFactory reportFactory) {
        BkServerReport[] reports;
        // Without data or reports the loop runs zero times, so data.habitat below is only read
        // when data is non-null.
        if (data != null && data.report != null) {
            reports = data.report;
        } else {
            reports = new BkServerReport[0];
        }

        List output = new ArrayList();
        for (BkServerReport report : reports) {
            /* we are searching for habitats, because we need habitat info for our report creation */
            BkServerHabitat habitat = (BkServerHabitat) ArrayUtils.firstMatch(data.habitat, (arrayValue) -> matchesHabitat(report, (BkServerHabitat) arrayValue));
            // Reports with no matching habitat, and reports the factory turns into null, are
            // dropped, so the list can be shorter than data.report.
            if (habitat != null) {
                Report rep = reportFactory.createReport(report, habitat);
                if (rep != null) {
                    output.add(rep);
                }
            }
        }
        return output;
    }

    @SuppressWarnings("unused")
    public static BkServerReportsByGroups fromObject(NSObject object) {
        return GalvoDex.extractFrom(object).into(new BkServerReportsByGroups());
    }

    private static boolean matchesHabitat(BkServerReport report, BkServerHabitat arrayValue) {
        return arrayValue.id == report.habitat;
    }
}
