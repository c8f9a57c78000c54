package server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in game server's part for the battle reports (not the game's server):
 * {@code ReportAction/habitatReportArrayForCategories} answers, for each asked
 * {@code (battleTypeMask,typeMask)} pair of {@code reportCategoriesMap}, as many reports as the
 * inbox counts for that group (StandInInbox.addReport), each about the player's habitat, as
 * {@code Data} with {@code Report} and {@code Habitat} (BkServerReportsByGroups);
 * {@code ReportAction/reportInformation} answers the one report with the asked {@code id} the same way,
 * {@code ReportAction/habitatReportArray} all of them. {@code ReportAction/deleteHabitatReport [id]} and
 * {@code deleteHabitatReportArray [idArray]} delete reports, {@code setReportPublished [id, published]}
 * publishes one (StandInInbox keeps them). {@code ReportAction/deletePlayerReportType [type, battleType, date]}
 * deletes a group's reports that arrived up to the date (in milliseconds; to the second, as the answers carry it).
 * A world that {@link #paginate} marks offers {@code featureReportsPagination} (its default values), and
 * {@code ReportAction/habitatReportArrayForCategoryWithPagination} answers one page of a group's reports, newest
 * first (ids grow as reports arrive), with the counts of the newer ({@code reportsBeforeCount}) and older
 * ({@code reportsAfterCount}) reports around it.
 */
public final class StandInReports {

    /** Group key, its battle type mask, its report type mask, and the report type code it gets. */
    private static final Object[][] GROUPS = {
            {"attack", 1 << 2, (1 << 8) | (1 << 10) | (1 << 11), 11},
            {"defense", (1 << 0) | (1 << 1), (1 << 1) | (1 << 8) | (1 << 9) | (1 << 16), 1},
            {"spy", -1, (1 << 7) | (1 << 13), 13},
    };
    private static final Pattern PAIR = Pattern.compile("\\((-?\\d+),(-?\\d+)\\)");
    /** The worlds whose report lists load in pages. */
    private static final Set<StandInWorld> PAGINATED = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private StandInReports() {
    }

    /** The world's report lists load in pages (featureReportsPagination) from its next session on. */
    public static void paginate(StandInWorld world) {
        PAGINATED.add(world);
    }

    /** The session's default values: featureReportsPagination for a world that {@link #paginate} marked. */
    static void addFeatures(StandInWorld world, NSDictionary defaults) {
        if (PAGINATED.contains(world)) {
            defaults.put("featureReportsPagination", true);
        }
    }

    /**
     * ReportAction/habitatReportArrayForCategoryWithPagination [elementLimit, reportTypeMask, battleTypeMask,
     * sortDirection, reportId]: the client names the group as in deletePlayerReportType, its battle type mask first
     * ({@code reportTypeMask}). Without a reportId the newest reports; with one, the reports older ({@code DESC}) or
     * newer ({@code ASC}) than it, the nearest ones.
     */
    static NSDictionary reportsPage(String limit, String typeMask, String battleTypeMask, String direction, String reportId,
                                    StandInInbox inbox, StandInWorld world) {
        if (limit == null || typeMask == null || battleTypeMask == null) {
            throw new StandInWorld.ActionRefused("Invalid parameters.");
        }
        List<Integer> groups = groupsOf("(" + typeMask.trim() + "," + battleTypeMask.trim() + ")");
        List<Integer> ids = new ArrayList<>();
        for (int g : groups) {
            ids.addAll(inbox.reportIds((String) GROUPS[g][0]));
        }
        ids.sort(Collections.reverseOrder()); // newest first
        int size = Integer.parseInt(limit.trim());
        int from = 0;
        int to = Math.min(size, ids.size());
        if (reportId != null) {
            int reference = Integer.parseInt(reportId.trim());
            int newer = 0;
            while (newer < ids.size() && ids.get(newer) > reference) {
                newer++;
            }
            if ("ASC".equals(direction)) {
                from = Math.max(0, newer - size);
                to = newer;
            } else {
                from = ids.contains(reference) ? newer + 1 : newer;
                to = Math.min(ids.size(), from + size);
            }
        }
        NSDictionary root = answer(inbox, world, groups, ids.subList(from, to));
        root.put("reportsBeforeCount", from);
        root.put("reportsAfterCount", ids.size() - to);
        return root;
    }

    static NSDictionary reportsForCategories(String categoriesMap, StandInInbox inbox, StandInWorld world) {
        return answer(inbox, world, groupsOf(categoriesMap), -1);
    }

    /** The groups (indexes into GROUPS) of the {@code (battleTypeMask,typeMask)} pairs. */
    private static List<Integer> groupsOf(String categoriesMap) {
        Matcher pair = PAIR.matcher(categoriesMap == null ? "" : categoriesMap);
        List<Integer> groups = new ArrayList<>();
        while (pair.find()) {
            for (int g = 0; g < GROUPS.length; g++) {
                int battleTypes = (Integer) GROUPS[g][1];
                if ((battleTypes == -1 || battleTypes == Integer.parseInt(pair.group(1)))
                        && (Integer) GROUPS[g][2] == Integer.parseInt(pair.group(2))) {
                    groups.add(g);
                }
            }
        }
        return groups;
    }

    /** ReportAction/reportInformation: the one report with the id (none when it is unknown). */
    static NSDictionary reportInformation(String id, StandInInbox inbox, StandInWorld world) {
        List<Integer> groups = new ArrayList<>();
        for (int g = 0; g < GROUPS.length; g++) {
            groups.add(g);
        }
        return answer(inbox, world, groups, id == null ? -2 : Integer.parseInt(id));
    }

    /** ReportAction/habitatReportArray: every report of the player. */
    static NSDictionary allReports(StandInInbox inbox, StandInWorld world) {
        return reportInformation("-1", inbox, world);
    }

    /** ReportAction/deleteHabitatReport [id] and deleteHabitatReportArray [idArray, "(1,2)"]. */
    static void delete(String ids, StandInInbox inbox) {
        List<Integer> deleted = new ArrayList<>();
        Matcher id = Pattern.compile("-?\\d+").matcher(ids == null ? "" : ids);
        while (id.find()) {
            deleted.add(Integer.parseInt(id.group()));
        }
        inbox.deleteReports(deleted);
    }

    /**
     * ReportAction/deletePlayerReportType [type, battleType, date]: the client names the group as in its
     * reportCategoriesMap pairs, its battle type mask first ({@code type}), then its report type mask.
     */
    static void deleteOfType(String type, String battleType, String date, StandInInbox inbox) {
        if (type == null || battleType == null || date == null) {
            throw new StandInWorld.ActionRefused("Invalid parameters.");
        }
        List<Integer> groups = groupsOf("(" + type.trim() + "," + battleType.trim() + ")");
        if (groups.isEmpty()) {
            throw new StandInWorld.ActionRefused("Invalid report type.");
        }
        long upTo = Long.parseLong(date.trim()) / 1000;
        List<Integer> deleted = new ArrayList<>();
        for (int g : groups) {
            for (int id : inbox.reportIds((String) GROUPS[g][0])) {
                if (inbox.reportDate(id).getTime() / 1000 <= upTo) {
                    deleted.add(id);
                }
            }
        }
        inbox.deleteReports(deleted);
    }

    /** ReportAction/setReportPublished [id, published]. */
    static void setPublished(String id, String isPublished, StandInInbox inbox) {
        if (id == null || groupOf(Integer.parseInt(id), inbox).isEmpty()) {
            throw new StandInWorld.ActionRefused("This report does not exist.");
        }
        inbox.setPublished(Integer.parseInt(id), "true".equalsIgnoreCase(isPublished) || "1".equals(isPublished));
    }

    private static String groupOf(int id, StandInInbox inbox) {
        for (Object[] group : GROUPS) {
            if (inbox.reportIds((String) group[0]).contains(id)) {
                return (String) group[0];
            }
        }
        return "";
    }

    /** The reports of the groups (indexes into GROUPS), only the one with reportId unless it is -1. */
    private static NSDictionary answer(StandInInbox inbox, StandInWorld world, List<Integer> groups, int reportId) {
        List<Integer> ids = new ArrayList<>();
        for (int g : groups) {
            for (int id : inbox.reportIds((String) GROUPS[g][0])) {
                if (reportId == -1 || reportId == id) {
                    ids.add(id);
                }
            }
        }
        return answer(inbox, world, groups, ids);
    }

    /** The reports with the ids, in their order, each with the report type of its group (one of the groups). */
    private static NSDictionary answer(StandInInbox inbox, StandInWorld world, List<Integer> groups, List<Integer> ids) {
        NSDictionary sessionData = (NSDictionary) world.session().get("Data");
        NSDictionary habitat = (NSDictionary) ((NSArray) sessionData.get("Habitat")).objectAtIndex(0);
        List<NSDictionary> reports = new ArrayList<>();
        for (int id : ids) {
            for (int g : groups) {
                if (inbox.reportIds((String) GROUPS[g][0]).contains(id)) {
                    NSDictionary report = new NSDictionary();
                    report.put("id", id);
                    report.put("type", GROUPS[g][3]);
                    report.put("habitat", habitat.get("id"));
                    report.put("date", new NSDate(inbox.reportDate(id)));
                    report.put("published", inbox.isPublished(id));
                    report.put("content", new NSDictionary());
                    reports.add(report);
                }
            }
        }
        NSDictionary data = new NSDictionary();
        data.put("Report", new NSArray(reports.toArray(new NSDictionary[0])));
        data.put("Habitat", new NSArray(habitat));
        NSDictionary root = new NSDictionary();
        root.put("Data", data);
        return root;
    }
}
