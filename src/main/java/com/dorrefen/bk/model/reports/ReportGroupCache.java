/*
 * Caches report lists per report group, together with the time each group was last filled.
 * setReports stores a list and stamps it with the device clock, and isStale reports false until
 * three minutes have passed. clear and resetTimestamps make every group stale again; clear also
 * empties the lists.
 */
package com.dorrefen.bk.model.reports;

import com.dorrefen.common.model.BkDeviceDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ReportGroupCache {
    /**
     * 180000 ms; isStale compares with >=, so a group exactly this old already counts as stale.
     */
    private static final long refreshIntervalMillis = TimeUnit.MINUTES.toMillis(3);
    private final Map reportsByGroup = new LinkedHashMap();
    private final Map lastUpdateByGroup = new HashMap();

    /**
     * Seeds every group with an empty list and a null timestamp, so lookups never meet a missing
     * key for a Group value and every group starts stale.
     */
    public ReportGroupCache() {
        ReportType.Group[] groups = ReportType.Group.values();
        for (ReportType.Group group : groups) {
            reportsByGroup.put(group, new ArrayList<Report>());
            lastUpdateByGroup.put(group, null);
        }
    }

    public void clear() {
        ReportType.Group[] groups = ReportType.Group.values();
        for (ReportType.Group group : groups) {
            reportsByGroup.put(group, new ArrayList<Report>(0));
            lastUpdateByGroup.put(group, null);
        }
    }

    public Report findReportInGroup(ReportType.Group group, int reportId) {
        List<Report> list = (List<Report>) reportsByGroup.get(group);
        for (Report report : list) {
            if (report.getId() == reportId) {
                return report;
            }
        }
        return null;
    }

    /**
     * Searches groups in enum declaration order and returns the first match, or null if no group
     * holds the id.
     */
    public Report findReport(int reportId) {
        for (ReportType.Group group : ReportType.Group.values()) {
            Report report = findReportInGroup(group, reportId);
            if (report != null) return report;
        }
        return null;
    }



    /**
     * Keeps the cached lists but sets every timestamp to null, making all groups stale.
     */
    public void resetTimestamps() {
        Iterator iterator = lastUpdateByGroup.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<ReportType.Group, Long> entry = (Map.Entry) iterator.next();
            entry.setValue(null);
        }
    }

    /**
     * Empties the previously stored list object before replacing it, so a list obtained earlier
     * from getReports is cleared as well.
     */
    public void setReports(ReportType.Group group, List reports) {
        ((List) reportsByGroup.get(group)).clear();
        reportsByGroup.put(group, reports);
        lastUpdateByGroup.put(group, BkDeviceDate.now().getTime());
    }

    public boolean isStale(ReportType.Group group) {
        Long lastUpdate = (Long) lastUpdateByGroup.get(group);
        if (lastUpdate == null || BkDeviceDate.now().getTime() - lastUpdate.longValue() >= refreshIntervalMillis) {
            return true;
        }
        return false;
    }

    /**
     * Returns the stored list itself, so changes made by the caller affect the cache.
     */
    public List getReports(ReportType.Group group) {
        return (List) reportsByGroup.get(group);
    }

    /**
     * Passing null marks the group stale without touching its list.
     */
    public void setLastUpdate(ReportType.Group group, Long lastUpdate) {
        lastUpdateByGroup.put(group, lastUpdate);
    }
}
