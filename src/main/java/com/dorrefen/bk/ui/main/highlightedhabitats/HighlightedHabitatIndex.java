/*
 * Groups highlighted habitats in four ways, each in a TreeMap from a key to a list of habitats: by
 * relation to the world's player, by owning player, by alliance and by public type. The
 * constructor and update both fill the maps through rebuildIndexes, which walks the SparseArray
 * and passes each habitat to all four index methods. The getters, and the sorted variants when
 * asked for ascending order, return the live maps, so their contents change when update runs. The
 * other sorted variants build new maps that share the same lists. One instance is held statically:
 * getInstance returns null until createInstance runs, and reset drops it.
 */
package com.dorrefen.bk.ui.main.highlightedhabitats;

import android.util.SparseArray;

import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.util.game.DiplomacyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class HighlightedHabitatIndex {

    private final Map habitatsByAlliance;
    private final Map habitatsByPlayer;
    private final Map habitatsByRelation;
    private final Map habitatsByType;
    private final Player2 world;
    /**
     * The source the maps are built from, keyed by habitat id. getHabitats returns this same
     * object, so a caller that deletes from it must call update before the maps reflect the
     * change.
     */
    private SparseArray habitats;

    private HighlightedHabitatIndex(Player2 world, SparseArray habitats) {
        this.world = world;
        this.habitats = habitats;
        this.habitatsByPlayer = new TreeMap<HighlightedHabitat.HighlightedHabitatPlayer, List<HighlightedHabitat>>();
        this.habitatsByAlliance = new TreeMap<HighlightedHabitat.HighlightedHabitatAlliance, List<HighlightedHabitat>>();
        // Relation keys are ordered by diplomacy rank, and keys with equal rank compare as zero.
        // Such keys therefore share one entry, kept under whichever relation was inserted first.
        this.habitatsByRelation = new TreeMap<Integer, List<HighlightedHabitat>>(HighlightedHabitatIndex::compareAscendingKeys);
        this.habitatsByType = new TreeMap<Integer, List<HighlightedHabitat>>(HighlightedHabitatIndex::compareNaturalKeys);
        rebuildIndexes();
    }

    private void indexByAlliance(HighlightedHabitat habitat) {
        HighlightedHabitat.HighlightedHabitatAlliance alliance = habitat.getAlliance();
        // An absent alliance and an alliance id of -1 are both filed under a placeholder alliance
        // key.
        if (alliance == null || alliance.getId() == -1) {
            alliance = new HighlightedHabitat.NullHighlightedHabitatAlliance();
        }

        List<HighlightedHabitat> list = (List<HighlightedHabitat>) habitatsByAlliance.get(alliance);
        if (list == null) {
            list = new ArrayList<>();
            habitatsByAlliance.put(alliance, list);
        }
        list.add(habitat);
    }

    private void indexByRelation(Player2 world, HighlightedHabitat habitat) {
        // A missing alliance or player is passed as -1, so getRelation receives -1 for the missing
        // side.
        int relation = world.getRelation(habitat.getAlliance() == null ? -1 : habitat.getAlliance().getId(), habitat.getPlayer() != null ? habitat.getPlayer().getId() : -1);

        List<HighlightedHabitat> list = (List<HighlightedHabitat>) habitatsByRelation.get(relation);
        if (list == null) {
            list = new ArrayList<>();
            habitatsByRelation.put(relation, list);
        }
        list.add(habitat);
    }

    private void indexByType(HighlightedHabitat habitat) {
        List<HighlightedHabitat> list = (List<HighlightedHabitat>) habitatsByType.get(habitat.getPublicType().id);
        if (list == null) {
            list = new ArrayList<>();
            habitatsByType.put(habitat.getPublicType().id, list);
        }
        list.add(habitat);
    }

    private void indexByPlayer(HighlightedHabitat habitat) {
        HighlightedHabitat.HighlightedHabitatPlayer habitatPlayer = habitat.getPlayer();
        // Habitats without a player are grouped by the free owner of their type.
        if (habitatPlayer == null) {
            switch (habitat.getPublicType()) {
                case CASTLE:
                    habitatPlayer = new HighlightedHabitat.HighlightedHabitatFreeKnight();
                    break;
                case FORTRESS:
                    habitatPlayer = new HighlightedHabitat.HighlightedHabitatFreeLord();
                    break;
                case CITY:
                    habitatPlayer = new HighlightedHabitat.HighlightedHabitatFreeKing();
                    break;
                default:
                    habitatPlayer = new HighlightedHabitat.HighlightedHabitatFreeEmperor();
                    break;
            }
        }

        List<HighlightedHabitat> list = (List<HighlightedHabitat>) habitatsByPlayer.get(habitatPlayer);
        if (list == null) {
            list = new ArrayList<HighlightedHabitat>();
            habitatsByPlayer.put(habitatPlayer, list);
        }
        list.add(habitat);
    }

    /**
     * Orders keys by diplomacy rank with the highest rank first, and returns 0 for equal ranks.
     * Example: ranks 1 and 3 return 1, so the rank-3 key comes first.
     */
    private static int compareDescendingKeys(Integer one, Integer two) {
        int oneDiplomacyRank = DiplomacyUtils.getDiplomacyRank(one);
        int twoDiplomacyRank = DiplomacyUtils.getDiplomacyRank(two);

        if (oneDiplomacyRank < twoDiplomacyRank) {
            return 1;
        } else if (oneDiplomacyRank == twoDiplomacyRank) {
            return 0;
        }
        return -1;
    }

    private static int compareAscendingKeys(Integer one, Integer two) {
        int oneDiplomacyRank = DiplomacyUtils.getDiplomacyRank(one);
        int twoDiplomacyRank = DiplomacyUtils.getDiplomacyRank(two);

        if (oneDiplomacyRank < twoDiplomacyRank) {
            return -1;
        } else if (oneDiplomacyRank == twoDiplomacyRank) {
            return 0;
        }
        return 1;
    }

    /**
     * Reverses the numeric order of type ids, so the largest id comes first.
     */
    private static int compareReversedKeys(Integer one, Integer two) {
        return Integer.compare(two, one);
    }

    private static int compareNaturalKeys(Integer one, Integer two) {
        return Integer.compare(one, two);
    }

    /**
     * SparseArray.valueAt walks keys in ascending order, so each list holds its habitats by
     * ascending habitat id. Each habitat is added once to every map.
     */
    private void rebuildIndexes() {
        for (int i = 0; i < habitats.size(); i++) {
            HighlightedHabitat habitat = (HighlightedHabitat) habitats.valueAt(i);
            indexByRelation(world, habitat);
            indexByPlayer(habitat);
            indexByAlliance(habitat);
            indexByType(habitat);
        }
    }

    /**
     * When ascending is true, the live map is returned. Otherwise a reversed copy is returned
     * whose lists are the same objects, ordered by the key class's natural ordering turned around.
     */
    Map allianceHabitatsSorted(boolean ascending) {
        if (ascending) {
            return habitatsByAlliance;
        }
        Map sorted = new TreeMap(Collections.reverseOrder());
        sorted.putAll(habitatsByAlliance);
        return sorted;
    }

    /**
     * When sorted is true, the live map is returned in ascending rank order. Otherwise a copy is
     * returned in descending rank order; it still compares by rank, so keys of equal rank stay
     * merged.
     */
    Map relationHabitatsSorted(boolean sorted) {
        if (sorted) {
            return habitatsByRelation;
        }
        Map list = new TreeMap<Integer, List<HighlightedHabitat>>(HighlightedHabitatIndex::compareDescendingKeys);
        list.putAll(habitatsByRelation);
        return list;
    }

    Map typeHabitatsSorted(boolean ascending) {
        if (ascending) {
            return habitatsByType;
        }
        Map list = new TreeMap<Integer, List<HighlightedHabitat>>(HighlightedHabitatIndex::compareReversedKeys);
        list.putAll(habitatsByType);
        return list;
    }

    /**
     * Players follow the same scheme: either the live map or a copy in reverse natural order.
     */
    Map playerHabitatsSorted(boolean sorted) {
        if (sorted) {
            return habitatsByPlayer;
        }
        Map list = new TreeMap(Collections.reverseOrder());
        list.putAll(habitatsByPlayer);
        return list;
    }

    /**
     * All four maps are cleared first, because the index methods only append to existing lists.
     * Without the clear, each habitat would be listed twice.
     */
    void update(SparseArray habitats) {
        habitatsByAlliance.clear();
        habitatsByPlayer.clear();
        habitatsByRelation.clear();
        habitatsByType.clear();

        this.habitats = habitats;

        rebuildIndexes();
    }

    SparseArray getHabitats() {
        return habitats;
    }

    Map getAllianceHabitats() {
        return habitatsByAlliance;
    }

    Map getRelationHabitats() {
        return habitatsByRelation;
    }

    Map getTypeHabitats() {
        return habitatsByType;
    }

    Map getPlayerHabitats() {
        return habitatsByPlayer;
    }

    /**
     * Null until createInstance runs, and null again after reset.
     */
    private static HighlightedHabitatIndex INSTANCE;

    public static HighlightedHabitatIndex getInstance() {
        return INSTANCE;
    }

    public static void createInstance(Player2 world, SparseArray habitats) {
        INSTANCE = new HighlightedHabitatIndex(world, habitats);
    }

    static void reset() {
        INSTANCE = null;
    }
}
