/*
 * Creates Habitat comparators from SortingSettings and stores those settings in the session's
 * SharedPreferences. createComparator maps each SortingLogic to its comparator and passes the
 * ascending flag, plus the unit id for UNIT. Null settings and the default branch fall back to
 * name order. save and load share the same three preference keys, and the unit id is written and
 * read only for UNIT logic.
 */
package com.dorrefen.bk.model.habitat;

import android.content.SharedPreferences;
import android.util.SparseArray;

import app.support.GameSession;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Factory methods for creating Habitat comparators.
 */
public final class HabitatsSorter {

    public static Comparator<Habitat> comparatorFor(GameSession context, SortingSettings sorting) {
        return createComparator(context, sorting);
    }

    public static void sort(GameSession context, List<Habitat> habitatList, SortingSettings sorting) {
        if (habitatList != null) {
            // A null list is left alone, and null settings mean ascending by name.
            SortingSettings newSorting = sorting != null ? sorting : new SortingSettings(true, SortingLogic.NAME);
            Collections.sort(habitatList, createComparator(context, newSorting));
        }
    }

    public static void save(GameSession context, SortingSettings sorting) {
        SharedPreferences.Editor editor = context.getPreferences().edit();
        editor.putInt("habitat_sorting_logic", sorting.getLogic().id)
            .putBoolean("habitat_sorting_is_ascending", sorting.ascending);
        // Other logics leave any unit id saved earlier in place; load ignores it unless the logic
        // is UNIT.
        if (sorting.getLogic() == SortingLogic.UNIT) {
            editor.putInt("habitat_sorting_logic_unit_special", sorting.getUnitId());
        }

        // apply commits the edit to memory at once and writes it to disk in the background.
        editor.apply();
    }

    public static SortingSettings load(GameSession context) {
        SharedPreferences preferences = context.getPreferences();
        boolean isAscending = preferences.getBoolean("habitat_sorting_is_ascending", true);
        // fromId returns null for a stored id that matches no SortingLogic; a missing key defaults
        // to NAME.
        SortingLogic logic = SortingLogic.fromId(preferences.getInt(
                                    "habitat_sorting_logic", SortingLogic.NAME.id));

        SortingSettings sorting = new SortingSettings(isAscending, logic);

        if (sorting.getLogic() == SortingLogic.UNIT) {
            // Defaults to -1 when no unit id was saved; the settings are rebuilt through the
            // constructor that takes a unit id.
            int unitTypeId = preferences.getInt("habitat_sorting_logic_unit_special", -1);
            sorting = new SortingSettings(isAscending, unitTypeId);
        }

        return sorting;
    }

    private static Comparator<Habitat> createComparator(GameSession context, SortingSettings sorting) {
        Comparator<Habitat> comparator;
        if (sorting == null) {
            comparator = new NameComparator(context, true);
        } else {
            switch (sorting.logic) {
                case NAME:
                    comparator = new NameComparator(context, sorting.ascending);
                    break;
                case POINT:
                    comparator = new PointsComparator(context, sorting.ascending);
                    break;
                case CONQUER_ITEM:
                    comparator = new ConquerItemComparator(context, sorting.ascending);
                    break;
                case UNIT:
                    comparator = new UnitComparator(context, sorting.ascending, sorting.getUnitId());
                    break;
                case DISTANCE:
                    comparator = new DistanceComparator(context, sorting.ascending);
                    break;
                case ATTACKED:
                    comparator = new AttackedComparator(context, sorting.ascending);
                    break;
                default:
                    comparator = new NameComparator(context, sorting.ascending);
                    break;
            }
        }

        return comparator;
    }

    public static enum SortingLogic {
        NAME(0), POINT(1), CONQUER_ITEM(2), UNIT(3), DISTANCE(4),
        ATTACKED(5);

        /**
         * Filled from each constant's id so load can turn a stored int back into a SortingLogic.
         */
        private static final SparseArray<SortingLogic> BY_ID = new SparseArray<>();

        static {
            for (SortingLogic logic : SortingLogic.values()) {
                BY_ID.put(logic.id, logic);
            }
        }

        public final int id;

        private SortingLogic(int id) {
            this.id = id;
        }

        public static SortingLogic fromId(int id) {
            return BY_ID.get(id);
        }
    }

}
