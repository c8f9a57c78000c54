/*
 * Base type for mass actions. Subclasses report readiness, limit, capacity and count; the base
 * builds a menu label from the count, decides canBeDone from count and threshold, and orders
 * actions through Sorting. The chosen Sorting and its direction are stored in the default
 * preferences under two keys. Each Sorting constant holds its direction in a mutable flag that its
 * comparators read at compare time, so setSortingAscending also changes comparators created
 * earlier.
 */
package com.dorrefen.bk.ui.game.castle.massaction.actions;

import app.errors.CompareUtils;

import app.support.MenuIds;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.server.DefaultValues;

import java.util.Comparator;

import dialog.DialogArgs;

public abstract class MassAction {
    /**
     * Upper bound on getCount checked by canBeDone.
     */
    protected final int threshold;

    protected final int sortKey;

    protected final DefaultValues defaultValues;

    protected MassAction(DefaultValues defaultValues, int treshhold, int sortKey) {
        this.defaultValues = defaultValues;
        this.threshold = treshhold;
        this.sortKey = sortKey;
    }

    public abstract boolean isReady();

    public abstract int getLimit();

    public abstract int getCapacity();

    public abstract int getCount();

    /**
     * Nests the arguments: the count value and the castles title fill countLabel, which fills
     * massActionLabel.
     */
    public DialogArgs buildMenuItem() {
        DialogArgs count = new DialogArgs(StringIds.countValue, getCount());
        DialogArgs title = new DialogArgs(StringIds.castles);
        DialogArgs description = new DialogArgs(StringIds.countLabel, count, title);
        return new DialogArgs(StringIds.massActionLabel, description);
    }

    /**
     * Example: threshold 5 and count 3 give -2, so the result depends on isReady; count 6 gives
     * false whatever isReady says.
     */
    public boolean canBeDone() {
        return getCount() - threshold <= 0
                && isReady();
    }

    public int getSortKey() {
        return sortKey;
    }

    public static Sorting loadSorting() {
        // Unset preferences give STANDARD's code 0; a stored code outside 0 to 2 makes fromCode
        // throw.
        int sortingCode = ResourceManager.getInstance().getDefaultPreferences().getInt("PREF_MASS_ACTIONS_SORTING_OPTION", Sorting.STANDARD.code);
        return Sorting.fromCode(sortingCode);
    }

    /**
     * The sort direction, written by saveSortingAscending.
     */
    public static boolean isSortingAscending() {
        // Unset preferences read as false.
        return ResourceManager.getInstance().getDefaultPreferences().getBoolean("PREF_MASS_ACTIONS_SORTING_ORDER", false);
    }

    public static void saveSorting(Sorting sorting) {
        // apply writes the preference asynchronously, though later reads in the same process
        // already see the new value.
        ResourceManager.getInstance().getDefaultPreferences().edit().putInt("PREF_MASS_ACTIONS_SORTING_OPTION", sorting.code).apply();
    }

    public static void saveSortingAscending(boolean ascending) {
        ResourceManager.getInstance().getDefaultPreferences().edit().putBoolean("PREF_MASS_ACTIONS_SORTING_ORDER", ascending).apply();
    }

    public enum Sorting implements SortStrategy {

        STANDARD(0, MenuIds.sort_standard) {
            // One flag per constant, shared by every comparator it creates.
            private boolean mIsSortingAscending = false;

            private int compare(MassAction o1, MassAction o2) {
                // Operands are swapped and then multiplied by -1 when not ascending. Example:
                // sortKeys 1 and 3 with the flag false give compare(3,1)*-1, a negative result, so
                // 1 comes first; with the flag true 3 comes first.
                return CompareUtils.compare(o2.sortKey, o1.sortKey) * (mIsSortingAscending ? 1 : -1);
            }

            @Override
            public Comparator createComparator(Object... params) {
                return (o1, o2) -> compare((MassAction) o1, (MassAction) o2);
            }
            @Override
            public void setSortingAscending(boolean ascending) {
                mIsSortingAscending = ascending;
            }
        },

        CASTLE_COUNT(1, MenuIds.sort_castle_count) {
            private boolean mIsSortingAscending = false;

            private int compare(MassAction o1, MassAction o2) {
                // Equal counts fall back to the strings for the capacity ids; the sign flip below
                // applies to the tie break as well.
                int diff = CompareUtils.compare(o2.getCount(), o1.getCount());
                if (diff == 0) {
                    // getCapacity is used here as a string resource id.
                    String castleName1 = ResourceManager.getInstance().getString(o1.getCapacity());
                    String castleName2 = ResourceManager.getInstance().getString(o2.getCapacity());
                    diff = CompareUtils.compareNullableStrings(castleName1, castleName2);
                }
                return diff * (mIsSortingAscending ? 1 : -1);
            }

            @Override
            public Comparator createComparator(Object... params) {
                return (o1, o2) -> compare((MassAction) o1, (MassAction) o2);
            }
            @Override
            public void setSortingAscending(boolean ascending) {
                mIsSortingAscending = ascending;
            }
        },

        AVAILABLE(2, MenuIds.sort_available) {
            @Override
            public Comparator createComparator(Object... params) {
                // Delegates to STANDARD, including its direction flag, so setting AVAILABLE's
                // direction also changes STANDARD's.
                return STANDARD.createComparator(params);
            }

            @Override
            public void setSortingAscending(boolean ascending) {
                STANDARD.setSortingAscending(ascending);
            }
        };

        public final int code;

        public final int menuResource;

        Sorting(int code, int menuResource) {
            this.code = code;
            this.menuResource = menuResource;
        }

        /**
         * Maps a stored preference code back to its constant; codes other than 0, 1 and 2 throw.
         */
        public static Sorting fromCode(int code) {
            switch (code) {
                case 0:
                    return STANDARD;
                case 1:
                    return CASTLE_COUNT;
                case 2:
                    return AVAILABLE;
            }
            throw new IllegalArgumentException("no value has the value of: " + code);
        }

        /**
         * Returns the first constant whose menu resource matches and throws when none does.
         */
        public static Sorting findByMenuResource(int menuResourceId) {
            for (Sorting sorting : Sorting.values()) {
                if (sorting.menuResource == menuResourceId) {
                    return sorting;
                }
            }
            throw new IllegalArgumentException("no sorting value for given menu");
        }
    }

    public interface SortStrategy {

        Comparator createComparator(Object... params);

        void setSortingAscending(boolean ascending);
    }
}
