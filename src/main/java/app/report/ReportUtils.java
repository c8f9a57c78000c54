/*
 * Helpers for report lists: converting reports into their ids as strings, and splitting reports
 * into runs that fall on the same day.
 */
package app.report;

import com.dorrefen.bk.model.reports.Report;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import app.errors.CompareUtils;

public abstract class ReportUtils {
    public static List<String> toIdStrings(Collection<Report> reports) {
        List<String> uuids = new ArrayList<>();
        for (Report report : reports) {
            uuids.add(String.valueOf(report.getId()));
        }
        return uuids;
    }

    public static List<List<Report>> groupByDay(List<Report> reports) {
        List<List<Report>> group = new LinkedList<>();
        // Sorts the caller's own list in place with CompareUtils.compareReports before grouping.
        Collections.sort(reports, CompareUtils::compareReports);

        // Each report is compared with the report before it, and the first with the current time.
        // A group ends wherever daysBetween for two neighbours is not zero.
        BkDeviceDate prevDate = BkDeviceDate.now();
        List<Report> currentGroup = new LinkedList<>();
        for (Report report : reports) {
            BkDeviceDate currDate = report.getDate();
            if (currDate.daysBetween(prevDate) == 0) {
                currentGroup.add(report);
            } else {
                if (!currentGroup.isEmpty()) {
                    group.add(currentGroup);
                }
                currentGroup = new LinkedList<>();
                currentGroup.add(report);
            }
            prevDate = currDate;
        }
        group.add(currentGroup);
        return group;
    }
}
