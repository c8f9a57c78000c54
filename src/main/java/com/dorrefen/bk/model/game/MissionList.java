/*
 * Holds missions kept in ascending order and derives filtered lists from them. Each filter builds
 * a new list through insertSorted. toKeyString and toNameString write the list as text in
 * parentheses. parseList reads tokens back: numeric tokens are looked up by primary key, and any
 * other token is treated as an occurrence name, choosing the first such mission the player has
 * available.
 */
package com.dorrefen.bk.model.game;

import com.dorrefen.bk.model.server.Building;

import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.util.IntSetCodec;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;

public class MissionList extends UpgradeableModelObjectList<Mission>  implements Serializable {

  public MissionList() {}

  public MissionList(Collection<? extends Mission> collection) {
    super(collection);
  }

  public MissionList(int capacity) {
    super(capacity);
  }

  /**
   * Keeps missions whose occurrence equals the argument, in the same order.
   */
  public MissionList filterByOccurrence(Mission.Occurrence occurrence) {
    MissionList result = new MissionList();
    for (Object item : this) {
      Mission mission = (Mission) item;
      if (mission.getMissionOccurrenceType().equals(occurrence)) {
        result.insertSorted(mission);
      }
    }
    return result;
  }

  public MissionList filterByPlayer(Player player) {
    MissionList result = new MissionList();
    for (Object item : this) {
      Mission mission = (Mission) item;
      if (player.getAvailableMissions().contains(mission.primaryKey)) {
        result.insertSorted(mission);
      }
    }
    return result;
  }

  /**
   * Returns an empty list when the building has no missions; otherwise keeps missions whose key is
   * in the building's missionIds.
   */
  public MissionList filterByIds(Building building) {
    MissionList missionList = new MissionList();
    if (building.hasMissions()) {
      for (Object item : this) {
        Mission mission = (Mission) item;
        if (ArrayUtils.contains(building.missionIds, mission.primaryKey)) {
          missionList.insertSorted(mission);
        }
      }
    }
    return missionList;
  }


  /**
   * Lists primary keys, e.g. "(3,7,12)"; an empty list gives "()".
   */
  public String toKeyString() {
    StringBuilder sb = new StringBuilder();
    sb.append('(');
    if (this.size() > 0) {
      for (Object item : this) {
        Mission mission = (Mission) item;
        sb.append(mission.primaryKey).append(',');
      }
      // Removes the comma left after the last key.
      sb.setLength(sb.length() - 1);
    }
    sb.append(')');

    return sb.toString();
  }

  public HashSet<Integer> getPrimaryKeys() {
    HashSet<Integer> ids = new HashSet<>(size());
    for (Object item : this) {
      Mission mission = (Mission) item;
      ids.add(mission.primaryKey);
    }
    return ids;
  }

  /**
   * Permanent missions are written by primary key and others by occurrence name, e.g.
   * "(12,DAILY)".
   */
  public String toNameString() {
    StringBuilder sb = new StringBuilder();
    sb.append('(');
    int i = 0;
    int j = size() - 1;
    while (i < size()) {
      Mission mission = (Mission) get(i);
      if (mission.getMissionOccurrenceType().compareTo(Mission.Occurrence.PERMANENT) == 0) {
        sb.append(mission.primaryKey);
      } else {
        sb.append(mission.getMissionOccurrenceType().name());
      }
      if (i != j) {
        sb.append(',');
      }
      ++i;
    }
    sb.append(')');

    return sb.toString();
  }

  /**
   * Tokens that resolve to no mission are skipped; only found missions are inserted, so the result
   * stays sorted.
   */
  public static MissionList parseList(String s, MissionList missionList,
                                      Player player) {
    String[] p = IntSetCodec.split(s);
    NumberFormat numberFormat = NumberFormat.getInstance();
    ParsePosition parsePosition = new ParsePosition(0);
    MissionList result = new MissionList();
    for (String i : p) {
      Mission mission;
      parsePosition.setIndex(0);
      numberFormat.parseObject(i, parsePosition);
      // A token counts as a number only if NumberFormat consumed all of it, so a token like "12a"
      // goes to the occurrence branch.
      if (parsePosition.getIndex() == i.length()) {
        mission = (Mission) missionList.findByPrimaryKey(IntSetCodec.parseInt(i,
            -1));
        if (mission == null) mission = null;
      } else {
        // valueOf throws IllegalArgumentException for a token that names no Occurrence constant.
        MissionList list = missionList.filterByOccurrence(Mission.Occurrence.valueOf(i));
        list = list.filterByPlayer(player);
        // The filtered list is sorted by order, so index 0 is the player's lowest-ordered mission
        // of that occurrence.
        if (list.size() > 0) mission = (Mission) list.get(0);
        else mission = null;
      }
      if (mission != null) {
        result.insertSorted(mission);
      }
    }
    return result;
  }

  /**
   * Compares the order value of two Mission objects.
   */
  public static final Comparator<Mission> ORDER_COMPARATOR = new Comparator<Mission>() {
    @Override
    public int compare(Mission i1, Mission i2) {
      if (i1 == null) {
        return 1;
      }
      if (i2 == null) {
        return -1;
      }
      return Integer.valueOf(i1.order).compareTo(i2.order);
    }
  };
}
