/*
 * Keeps missions sorted by order through the inherited sorted insertion, and narrows them into new
 * lists by occurrence, building factors or player ownership. Static helpers turn a spec string,
 * split by StringUtils.parseStringArray, into missions looked up in a reference list.
 * toCompactString writes a list back in the same two entry forms parseMissionSpec reads: a number
 * for a permanent mission and an occurrence name otherwise. Every result is filled through
 * addObject, so output lists come out ordered by mission order, not by input position.
 */
package app.model.collections;

import android.util.SparseArray;

import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.server.Mission;
import com.dorrefen.bk.util.collections.ArrayUtils;

import game.text.StringUtils;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Comparator;
import java.util.Iterator;

public class MissionList extends SortedUpgradeableList {
    /**
     * Sorts by order and reverses the direction when ascending is false.
     */
    private static class OrderComparator implements Comparator {
        private final boolean ascending;

        OrderComparator(boolean ascending) {
            this.ascending = ascending;
        }

        public int compareOrder(Mission mission, Mission mission2) {
            // Nulls are checked before the direction multiplier is applied. With ascending true, a
            // null sorts after the other missions. With ascending false the sign flips and nulls
            // sort first.
            return ((mission == null ? 1 : mission2 == null ? -1 : Integer.valueOf(mission.order).compareTo(Integer.valueOf(mission2.order))) * (this.ascending ? 1 : -1));
        }

        @Override
        public int compare(Object obj, Object obj2) {
            return compareOrder((Mission) obj, (Mission) obj2);
        }
    }

    public MissionList() {
    }

    public static MissionList missionsFromIds(String ids, MissionList missionList) {
        String[] parseStringArray = StringUtils.parseStringArray(ids);
        MissionList missionList2 = new MissionList();
        for (String parseIntOr : parseStringArray) {
            // Unparseable entries are looked up as -1, and entries with no matching mission are
            // skipped. A repeated id adds the mission again.
            Mission mission = (Mission) missionList.findById(StringUtils.parseIntOr(parseIntOr, -1));
            if (mission != null) {
                missionList2.addObject(mission);
            }
        }
        return missionList2;
    }

    public static MissionList parseMissionSpec(String spec, MissionList missionList, Player player) {
        String[] parseStringArray = StringUtils.parseStringArray(spec);
        NumberFormat instance = NumberFormat.getInstance();
        ParsePosition parsePosition = new ParsePosition(0);
        MissionList missionList2 = new MissionList();
        for (String entry : parseStringArray) {
            parsePosition.setIndex(0);
            instance.parseObject(entry, parsePosition);
            Mission mission = null;
            // An entry counts as numeric only when NumberFormat consumes all of it. Any other
            // entry must be a Mission.Occurrence constant name, because Enum.valueOf throws for
            // other text.
            if (parsePosition.getIndex() == entry.length()) {
                Mission mission2 = (Mission) missionList.findById(StringUtils.parseIntOr(entry, -1));
                if (mission2 != null) {
                    mission = mission2;
                }
            } else {
                // Both filters insert sorted, so getAt(0) is the owned mission of that occurrence
                // with the lowest order.
                AbstractModelList filterByPlayerOwned = missionList.filterByOccurrence(Mission.Occurrence.valueOf(entry)).filterByPlayerOwned(player);
                if (filterByPlayerOwned.size() > 0) {
                    mission = (Mission) filterByPlayerOwned.getAt(0);
                }
            }
            if (mission != null) {
                missionList2.addObject(mission);
            }
        }
        return missionList2;
    }

    public static SparseArray<MissionList> groupByHabitatType(MissionList missionList) {
        SparseArray<MissionList> sparseArray = new SparseArray<>();
        for (PublicHabitat.Type.PublicType publicType : PublicHabitat.Type.PublicType.values()) {
            // An empty bucket is created for each public habitat type first, so every known type
            // id is present in the result even when it has no missions.
            sparseArray.put(publicType.id, new MissionList());
        }
        Iterator it = missionList.iterator();
        while (it.hasNext()) {
            Mission mission = (Mission) it.next();
            if (mission != null && !ArrayUtils.isEmpty(mission.habitatTypeArray)) {
                // A mission is filed only under the first entry of its habitat type array.
                // Missions with an empty array are left out.
                sparseArray.get(mission.habitatTypeArray[0]).addObject(mission);
            }
        }
        return sparseArray;
    }

    public MissionList missionsForBuilding(Building building) {
        MissionList missionList = new MissionList();
        // Without mission factors the empty list is returned at once. Otherwise a mission is kept
        // when its primary key appears in the building's factory array.
        if (!building.hasMissionFactors()) {
            return missionList;
        }
        Iterator it = iterator();
        while (it.hasNext()) {
            Mission mission = (Mission) it.next();
            if (ArrayUtils.contains(building.missionFactoryArray, mission.primaryKey)) {
                missionList.addObject(mission);
            }
        }
        return missionList;
    }

    public MissionList filterByOccurrence(Mission.Occurrence occurrence) {
        MissionList missionList = new MissionList();
        Iterator it = iterator();
        while (it.hasNext()) {
            Mission mission = (Mission) it.next();
            if (mission.getOccurrence().equals(occurrence)) {
                missionList.addObject(mission);
            }
        }
        return missionList;
    }

    public MissionList filterByPlayerOwned(Player player) {
        MissionList missionList = new MissionList();
        Iterator it = iterator();
        while (it.hasNext()) {
            Mission mission = (Mission) it.next();
            if (player.getOwnedMissionIds().contains(Integer.valueOf(mission.primaryKey))) {
                missionList.addObject(mission);
            }
        }
        return missionList;
    }

    public String toCompactString() {
        StringBuilder sb = new StringBuilder();
        sb.append('(');
        // This is the last index, so a comma follows every entry except the last. An empty list
        // yields "()", and two permanent missions with keys 4 and 7 give "(4,7)".
        int size = size() - 1;
        for (int i = 0; i < size(); i++) {
            Mission mission = (Mission) getAt(i);
            if (mission.getOccurrence().compareTo(Mission.Occurrence.PERMANENT) == 0) {
                sb.append(mission.primaryKey);
            } else {
                sb.append(mission.getOccurrence().name());
            }
            if (i != size) {
                sb.append(',');
            }
        }
        sb.append(')');
        return sb.toString();
    }

    public MissionList(int size) {
        super(size);
    }

    public static Comparator orderComparator(boolean ascending) {
        return new OrderComparator(ascending);
    }
}
