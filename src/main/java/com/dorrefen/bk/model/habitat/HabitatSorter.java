/*
 * Turns a habitat sort setting into a Comparator over habitats and persists that setting in the
 * default preferences. loadSortConfig reads the logic id, direction, per-logic special value and
 * resource selection into a HabitatSortConfig, and saveSortConfig writes them back. getComparator
 * maps the logic id to one of the nested comparators. Each comparator computes a key for both
 * habitats, compares the keys, and flips the sign for descending order. Ties fall back to name
 * order; RegionComparator instead falls back to points-then-name. The fallback is built with the
 * same direction, so in descending order names are reversed too.
 */
package com.dorrefen.bk.model.habitat;

import app.errors.CompareUtils;
import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.HeroState;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.common.model.BkDeviceDate;
import game.text.StringUtils;
import app.log.Logger;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Collection of reusable sorting logics.
 */
public abstract class HabitatSorter {
    /**
     * Source of defaultResourceSelection, the value used when no resource selection has been
     * stored.
     */
    public static final int[] defaultResourceIds = new int[]{1, 2, 3};
    /**
     * Preference default for the attacked special. It is also the ConstructionTimeComparator mode
     * that compares event dates; any other mode orders attacked habitats by name.
     */
    private static final int DEFAULT_ATTACKED_SPECIAL = 10;
    /**
     * Preference default for the special of logic 2 and 13. createComparator uses that special as
     * the single resource id to sum.
     */
    private static final int DEFAULT_RESOURCE_SPECIAL = 6;
    /**
     * Preference default for the unit special of logic 3. UnitComparator treats -5 as "total units
     * in the first local group".
     */
    private static final int DEFAULT_UNIT_SPECIAL = -5;

    /**
     * Computed once when the class is loaded, in the same string form that loadResourceSelection
     * parses back.
     */
    private static final String defaultResourceSelection = StringUtils.intArrayToString(defaultResourceIds);

    /**
     * A null config gives ascending name order. Logic 2 and 13 break out of the switch to the
     * final return. Logic 5 passes mode 10, so attacked habitats are ordered by date. Logic 6
     * passes mode 12, which orders them by name. Logic 5 and 6 ignore config.getSpecial. Logic 3
     * uses the special as the unit id, and logic 7 uses the stored resource id list. Any other id,
     * including the stored default 0, gives name order in the configured direction.
     */
    private static Comparator createComparator(OwnedHabitat chosenHabitat, HabitatUnderAttackSet attackedHabitats, HabitatSortConfig config) {
        if (config == null) {
            return new NameComparator(true);
        }
        // Sorting logic ids as stored under "habitat_sorting_logic".
        int logic = HabitatSortConfig.peekLogic(config);
        switch (logic) {
            case 1:
                return new TypeThenNameComparator(HabitatSortConfig.peekAscending(config));
            case 2:
            case 13:
                break;
            case 3:
                return new UnitComparator(HabitatSortConfig.peekAscending(config), config.getSpecial());
            case 4:
                return new BuildingComparator(chosenHabitat, HabitatSortConfig.peekAscending(config));
            case 5:
                return new ConstructionTimeComparator(attackedHabitats, HabitatSortConfig.peekAscending(config), DEFAULT_ATTACKED_SPECIAL);
            case 6:
                return new ConstructionTimeComparator(attackedHabitats, HabitatSortConfig.peekAscending(config), 12);
            case 7:
                return new ResourceComparator(HabitatSortConfig.peekAscending(config), HabitatSortConfig.peekResourceIds(config));
            case 14:
                return new LordComparator(HabitatSortConfig.peekAscending(config));
            case 15:
                return new RegionComparator(HabitatSortConfig.peekAscending(config));
            default:
                return new NameComparator(HabitatSortConfig.peekAscending(config));
        }
        // Reached only for logic 2 and 13. The special value is used as a one-element resource
        // list: with the default special 6, habitats are ordered by their amount of resource 6
        // alone.
        return new ResourceComparator(HabitatSortConfig.peekAscending(config), new int[]{config.getSpecial()});
    }

    /**
     * Chooses only between points-then-name (logic 1) and name order (everything else). Unlike
     * createComparator, it has no null check, so config must not be null.
     */
    public static Comparator createBasicComparator(HabitatSortConfig config) {
        return HabitatSortConfig.peekLogic(config) != 1 ? new NameComparator(HabitatSortConfig.peekAscending(config)) : new TypeThenNameComparator(HabitatSortConfig.peekAscending(config));
    }

    /**
     * With nothing stored, this gives logic 0, ascending order, special -1 and the default
     * resource ids, which createComparator turns into ascending name order.
     */
    public static HabitatSortConfig loadSortConfig() {
        PreferenceStore preferences = ResourceManager.getInstance().getDefaultPreferences();
        int sortingLogic = identity(preferences.getInt("habitat_sorting_logic", 0));
        boolean ascending = preferences.getBoolean("habitat_sorting_is_ascending", true);
        return new HabitatSortConfig(sortingLogic, ascending, getSpecialParam(sortingLogic), loadResourceSelection());
    }

    /**
     * Logic 0, 1 and 4 return -1 without touching preferences. Logic 3 reads the unit special
     * (default -5), and logic 2 and 13 read the resource special (default 6). Every other id reads
     * the attacked special (default 10); for example, logic 7 with nothing stored returns 10.
     */
    public static int getSpecialParam(int sortingLogic) {
        if (sortingLogic == 4 || sortingLogic == 0 || sortingLogic == 1) {
            return -1;
        } else {
            PreferenceStore preferences = ResourceManager.getInstance().getDefaultPreferences();
            return preferences.getInt(sortingLogic == 3 ? "habitat_sorting_logic_unit_special" : sortingLogic != 2 && sortingLogic != 13 ? "PREF_KEY_SORTING_ATTACKED_SPECIAL" : "PREF_KEY_SORTING_RESOURCE_SPECIAL", sortingLogic == 3 ? DEFAULT_UNIT_SPECIAL : (sortingLogic == 2 || sortingLogic == 13 ? DEFAULT_RESOURCE_SPECIAL : DEFAULT_ATTACKED_SPECIAL));
        }
    }

    /**
     * Returns the stored value unchanged, so unknown ids reach the default branch of
     * createComparator.
     */
    private static int identity(int sortingLogic) {
        return sortingLogic;
    }

    /**
     * Falls back to defaultResourceSelection when the key is absent.
     */
    public static int[] loadResourceSelection() {
        PreferenceStore preferences = ResourceManager.getInstance().getDefaultPreferences();
        return StringUtils.parseIntArray(preferences.getString("PREF_KEY_RESOURCE_SELECTION", defaultResourceSelection));
    }

    /**
     * Writes the same key that saveSortConfig writes for logic 2, 13 and 7, so the last writer
     * wins.
     */
    public static void saveResourceSelection(int[] resourceSelection) {
        PreferenceStore preferences = ResourceManager.getInstance().getDefaultPreferences();
        preferences.edit().putString("PREF_KEY_RESOURCE_SELECTION", StringUtils.intArrayToString(resourceSelection)).apply();
    }

    /**
     * Logic and direction are always written. The special and resource ids are written only for
     * the logics that read them back. Logic 7 stores its special under the attacked key, which is
     * the key getSpecialParam reads for it. For logic 0, 1, 4, 14 and 15, previously stored
     * specials are left as they were. All puts go through one editor and are applied together at
     * the end.
     */
    static void saveSortConfig(HabitatSortConfig config) {
        PreferenceStore preferences = ResourceManager.getInstance().getDefaultPreferences();
        PreferenceStore.PreferencesEditor editor = preferences.edit();
        int sortingLogic = config.getLogic();
        editor
                .putInt("habitat_sorting_logic", sortingLogic)
                .putBoolean("habitat_sorting_is_ascending", HabitatSortConfig.peekAscending(config));
        if (sortingLogic == 3) {
            editor.putInt("habitat_sorting_logic_unit_special", config.getSpecial());
        } else if (sortingLogic == 2 || sortingLogic == 13 || sortingLogic == 7) {
            editor.putInt(sortingLogic == 7 ? "PREF_KEY_SORTING_ATTACKED_SPECIAL" : "PREF_KEY_SORTING_RESOURCE_SPECIAL", config.getSpecial());
            editor.putString("PREF_KEY_RESOURCE_SELECTION", StringUtils.intArrayToString(config.getResourceIds()));
        } else if (sortingLogic == 5 || sortingLogic == 6) {
            editor.putInt("PREF_KEY_SORTING_ATTACKED_SPECIAL", config.getSpecial());
        }

        editor.apply();
    }

    /**
     * Public entry point. It delegates to createComparator, so a null config gives ascending name
     * order.
     */
    public static Comparator getComparator(OwnedHabitat chosenHabitat, HabitatUnderAttackSet attackedHabitats, HabitatSortConfig config) {
        return createComparator(chosenHabitat, attackedHabitats, config);
    }

    /**
     * Logic, special and resource ids are fixed at construction. Only the direction can change,
     * through toggleAscending. Because direction is part of equals and hashCode, toggling an
     * instance changes its hash.
     */
    public static final class HabitatSortConfig {

        private boolean ascending;

        private final int logic;

        private final int special;

        private final int[] resourceIds;

        /**
         * Uses an empty resource list. For logic 7, ResourceComparator then sums nothing, every
         * pair ties at 0, and the order is by name alone.
         */
        public HabitatSortConfig(int logic, boolean ascending, int special) {
            this(logic, ascending, special, new int[0]);
        }

        /**
         * The array is stored as passed, so changes the caller makes to it later show up here.
         */
        public HabitatSortConfig(int logic, boolean ascending, int special, int[] resourceIds) {
            this.logic = logic;
            this.ascending = ascending;
            this.special = special;
            this.resourceIds = resourceIds;
        }

        /**
         * Static accessors that HabitatSorter uses; they return the same fields as the instance
         * getters.
         */
        static int[] peekResourceIds(HabitatSortConfig instance) {
            return instance.resourceIds;
        }

        static boolean peekAscending(HabitatSortConfig instance) {
            return instance.ascending;
        }

        static int peekLogic(HabitatSortConfig instance) {
            return instance.logic;
        }

        public int[] getResourceIds() {
            return resourceIds;
        }

        public int getLogic() {
            return logic;
        }

        public int getSpecial() {
            return special;
        }

        public void toggleAscending() {
            this.ascending = !ascending;
        }

        public boolean isAscending() {
            return ascending;
        }

        /**
         * Two configs are equal only if logic, special, direction and resource ids all match. The
         * ids are compared through ArrayUtils.sameElements.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            HabitatSortConfig that = (HabitatSortConfig) o;

            if (logic != that.getLogic()) return false;
            if (special != that.getSpecial()) return false;
            if (ascending != that.isAscending()) return false;
            return ArrayUtils.sameElements(resourceIds, that.getResourceIds());
        }

        /**
         * Combines the same four values with the usual 31 multiplier; the array contributes
         * through Arrays.hashCode.
         */
        @Override
        public int hashCode() {
            int result = logic;
            result = 31 * result + special;
            result = 31 * result + (ascending ? 1 : 0);
            result = 31 * result + Arrays.hashCode(resourceIds);
            return result;
        }
    }

    /**
     * Orders habitats by the summed amount of the selected resources. A resource a habitat lacks
     * counts as 0.
     */
    private static final class ResourceComparator implements Comparator {

        private final boolean ascending;

        private final NameComparator nameFallback;

        private final int[] resourceIds;

        /**
         * The varargs parameter lets createComparator pass either the stored list (logic 7) or the
         * single special id (logic 2 and 13).
         */
        private ResourceComparator(boolean ascending, int... resourceIds) {
            this.ascending = ascending;
            this.nameFallback = new NameComparator(ascending);
            this.resourceIds = resourceIds;
        }

        @Override
        public int compare(Object object, Object object2) {
            return compareByResources((OwnedHabitat) object, (OwnedHabitat) object2);
        }

        public int compareByResources(OwnedHabitat lhs, OwnedHabitat rhs) {
            // The lhs and rhs habitats might not have the same set of resources
            int totAmLhs = 0;
            int totAmRhs = 0;

            // Example with ids {1, 2}: lhs has 100 of resource 1 and no resource 2, giving 100.
            // rhs has 40 and 70, giving 110. compareInts(100, 110) is negative, so ascending puts
            // lhs first and descending puts rhs first.
            for (int rId : resourceIds) {
                Resource rss = lhs.getResources().getResource(rId);
                totAmLhs = totAmLhs + (rss == null ? 0 : rss.getAmount());

                rss = rhs.getResources().getResource(rId);
                totAmRhs = totAmRhs + (rss == null ? 0 : rss.getAmount());
            }

            // Logs at debug level on every comparison, so sorting a long list emits one line per
            // pair.
            Logger.forTag("HabitatsSorter").debug("ResourceComparator: totAmLhs = %1$d, totAmRhs = %2$d", totAmLhs, totAmRhs);
            int result = CompareUtils.compareInts(totAmLhs, totAmRhs);

            // Equal totals fall back to name order, which already carries the direction, so the
            // sign is not flipped again.
            if (result == 0) {
                Logger.forTag("HabitatsSorter").debug("ResourceComparator: lhsName = %1$s, rhsName = %2$s", lhs.getDisplayName(), rhs.getDisplayName());
                return nameFallback.compare(lhs, rhs);
            }

            // Multiplying by -1 reverses descending order while keeping ties at 0.
            return result * (ascending ? 1 : -1);
        }

    }

    /**
     * Orders habitats by one count chosen through unitId, which comes from the config's special
     * value. The count is taken from the habitat's first local unit group; a habitat without one
     * counts as 0.
     */
    private static final class UnitComparator implements Comparator {

        private final int unitId;

        private final boolean ascending;

        private final NameComparator nameFallback;

        private UnitComparator(boolean ascending, int unitId) {
            this.ascending = ascending;
            this.unitId = unitId;
            this.nameFallback = new NameComparator(ascending);
        }

        @Override
        public int compare(Object object, Object object2) {
            return compareByUnit((OwnedHabitat) object, (OwnedHabitat) object2);
        }

        public int compareByUnit(OwnedHabitat lhs, OwnedHabitat rhs) {
            // -6 sorts by resource 4, -5 by the total unit count, other negative ids by combat type.
            int lhsAmount;
            if (unitId == -6) {
                // For -6 the count is read from resource 4 instead, and the unit groups are not
                // consulted.
                Resource rss = lhs.getResources().getResource(4);
                lhsAmount = rss != null ? rss.getAmount() : 0;
            } else {
                HabitatUnitGroup lg = lhs.getLocalUnitGroups().getFirst();
                if (lg != null) {
                    if (unitId == -5) {
                        lhsAmount = lg.getTotalAmount();
                    } else if (unitId < 0) {
                        // Any negative id other than -5 and -6 is turned into a combat type name,
                        // and units of that type are counted.
                        lhsAmount = lg.countByCombatType(Unit.getCombatTypeName(unitId));
                    } else {
                        // A get with default -1 tells an absent unit apart from a present one, so
                        // an absent unit counts as 0 instead of failing.
                        if (lg.getUnitAmounts().get(unitId, -1) != -1) {
                            lhsAmount = lg.getUnitAmounts().get(unitId);
                        } else {
                            lhsAmount = 0;
                        }
                    }
                } else {
                    lhsAmount = 0;
                }
            }

            // The rhs side repeats the lhs branches in a different nesting; a change to one side
            // must be made to both for the ordering to stay consistent.
            int rhsAmount;
            if (unitId == -6) {
                Resource rss = rhs.getResources().getResource(4);
                rhsAmount = rss != null ? rss.getAmount() : 0;
            } else {
                HabitatUnitGroup rg = rhs.getLocalUnitGroups().getFirst();
                if (rg == null) {
                    rhsAmount = 0;
                } else {
                    if (unitId == -5) {
                        rhsAmount = rg.getTotalAmount();
                    } else if (unitId < 0) {
                        rhsAmount = rg.countByCombatType(Unit.getCombatTypeName(unitId));
                    } else {
                        if (rg.getUnitAmounts().get(unitId, -1) != -1) {
                            rhsAmount = rg.getUnitAmounts().get(unitId);
                        } else {
                            rhsAmount = 0;
                        }
                    }
                }
            }

            // Example: unitId -5 with totals 30 and 12 gives a positive result, so ascending
            // places the 12-unit habitat first.
            int result = CompareUtils.compareInts(lhsAmount, rhsAmount);

            if (result == 0) {
                return nameFallback.compare(lhs, rhs);
            }

            return result * (ascending ? 1 : -1);
        }

    }

    /**
     * Orders habitats by region name. Ties fall back to TypeThenNameComparator, so habitats in the
     * same region are then ordered by points and then by name.
     */
    private static final class RegionComparator implements Comparator {

        private final boolean ascending;

        private final TypeThenNameComparator nameFallback;

        private RegionComparator(boolean ascending) {
            this.ascending = ascending;
            this.nameFallback = new TypeThenNameComparator(ascending);
        }

        @Override
        public int compare(Object object, Object object2) {
            return compareByRegion((OwnedHabitat) object, (OwnedHabitat) object2);
        }

        public int compareByRegion(OwnedHabitat lhs, OwnedHabitat rhs) {
            AbstractModelObject lhsRegion = lhs.getRegion();
            AbstractModelObject rhsRegion = rhs.getRegion();
            String lhsRegionName = lhsRegion != null ? lhsRegion.getName() : null;
            String rhsRegionName = rhsRegion != null ? rhsRegion.getName() : null;
            int result;

            // Null names are resolved here, so a habitat with no region (or an unnamed one) sorts
            // after named ones when ascending and before them when descending.
            if (lhsRegionName == null && rhsRegionName == null) {
                result = 0;
            } else if (lhsRegionName == null) {
                result = 1;
            } else if (rhsRegionName == null) {
                result = -1;
            } else {
                Logger.forTag("HabitatsSorter").debug("RegionsComparator: " +
                        "lhsRegionName = %1$s, rhsRegionName = %2$s", lhsRegionName, rhsRegionName);
                // Reached only when both names are present.
                result = CompareUtils.compareNullableStrings(lhsRegionName, rhsRegionName);
            }

            if (result == 0) {
                Logger.forTag("HabitatsSorter").debug("RegionsComparator: lhsName = %1$s, rhsName = %2$s", lhs.getDisplayName(), rhs.getDisplayName());
                return nameFallback.compare(lhs, rhs);
            }

            return result * (ascending ? 1 : -1);
        }

    }

    /**
     * Orders habitats by the defense value of the HeroState their hero provider returns. Habitats
     * without a hero sort last when ascending.
     */
    private static final class LordComparator implements Comparator {

        private final boolean ascending;

        private final NameComparator nameFallback;

        private LordComparator(boolean ascending) {
            this.ascending = ascending;
            this.nameFallback = new NameComparator(ascending);
        }

        @Override
        public int compare(Object object, Object object2) {
            return compareByLord((OwnedHabitat) object, (OwnedHabitat) object2);
        }

        public int compareByLord(OwnedHabitat lhs, OwnedHabitat rhs) {
            // The provider's result is cast to HeroState, so the provider must yield that type or
            // null.
            HeroState lhsHero = (HeroState) lhs.getHeroProvider().get();
            HeroState rhsHero = (HeroState) rhs.getHeroProvider().get();

            int result;

            if (lhsHero == null && rhsHero == null) {
                result = 0;
            } else if (lhsHero == null) {
                result = 1;
            } else if (rhsHero == null) {
                result = -1;
            } else {
                Logger.forTag("HabitatsSorter").debug("LordsComparator: lhsHeroId = %1$d, rhsHeroId = %2$d", lhsHero.getDefense(), rhsHero.getDefense());
                result = CompareUtils.compareInts(lhsHero.getDefense(), rhsHero.getDefense());
            }

            if (result == 0) {
                Logger.forTag("HabitatsSorter").debug("LordsComparator: lhsName = %1$s, rhsName = %2$s", lhs.getDisplayName(), rhs.getDisplayName());
                return nameFallback.compare(lhs, rhs);
            }

            return result * (ascending ? 1 : -1);
        }

    }

    /**
     * Orders habitats by distance to the habitat given at construction (the chosenHabitat from
     * createComparator), nearest first when ascending. Equal distances fall back to name order.
     */
    private static final class BuildingComparator implements Comparator {

        private final OwnedHabitat building;

        private final boolean ascending;

        private final NameComparator nameFallback;

        private BuildingComparator(OwnedHabitat building, boolean ascending) {
            this.ascending = ascending;
            this.nameFallback = new NameComparator(ascending);
            this.building = building;
        }

        @Override
        public int compare(Object object, Object object2) {
            return compareByBuilding((OwnedHabitat) object, (OwnedHabitat) object2);
        }

        public int compareByBuilding(OwnedHabitat lhs, OwnedHabitat rhs) {
            int lhsDistance = lhs.distanceToHabitat(building);
            int rhsDistance = rhs.distanceToHabitat(building);

            int result = CompareUtils.compareInts(lhsDistance, rhsDistance);

            if (result == 0) {
                return nameFallback.compare(lhs, rhs);
            }

            return result * (ascending ? 1 : -1);
        }

    }

    /**
     * Puts habitats in the attacked set ahead of the others when ascending. Habitats outside the
     * set, or both inside it when mode is not 10, are ordered by name.
     */
    private static final class ConstructionTimeComparator implements Comparator {

        private final HabitatUnderAttackSet resourceRef;

        private final int mode;

        private final boolean ascending;

        private final NameComparator nameFallback;

        private ConstructionTimeComparator(HabitatUnderAttackSet resourceRef, boolean ascending, int mode) {
            this.ascending = ascending;
            this.nameFallback = new NameComparator(ascending);
            this.resourceRef = resourceRef;
            this.mode = mode;
        }

        @Override
        public int compare(Object object, Object object2) {
            return compareByTimes((OwnedHabitat) object, (OwnedHabitat) object2);
        }

        public int compareByTimes(OwnedHabitat lhs, OwnedHabitat rhs) {
            int result;

            // The attacked set given at construction is what decides "under attack" here, through
            // isInRegion.
            boolean lhsUnderAttack = lhs.isInRegion(resourceRef);
            boolean rhsUnderAttack = rhs.isInRegion(resourceRef);

            if (lhsUnderAttack && rhsUnderAttack) {
                if (mode == DEFAULT_ATTACKED_SPECIAL) {
                    // Each side's time is its next battle date, else its next attack date, else
                    // its next transit arrival, so a habitat with a battle always uses the battle
                    // date.
                    BkDeviceDate lhsTime = lhs.getNextBattleDate();
                    BkDeviceDate lhsAttackTime = lhs.getNextAttackDate();
                    if (lhsTime == null) {
                        lhsTime = lhsAttackTime != null ? lhsAttackTime : lhs.getNextTransitArrivalDate();
                    }

                    BkDeviceDate rhsTime = rhs.getNextBattleDate();
                    BkDeviceDate rhsAttackTime = rhs.getNextAttackDate();
                    if (rhsTime == null) {
                        rhsTime = rhsAttackTime != null ? rhsAttackTime : rhs.getNextTransitArrivalDate();
                    }

                    result = CompareUtils.compareDates(lhsTime, rhsTime);
                } else {
                    // Returns straight away: for modes other than 10, two attacked habitats are
                    // ordered by name alone.
                    return nameFallback.compare(lhs, rhs);
                }
            } else {
                // Example: lhs attacked and rhs not gives -1, so lhs comes first when ascending.
                // When descending the result becomes 1, and the attacked habitat moves after the
                // other.
                if (lhsUnderAttack) {
                    // only lhs is under attack.
                    result = -1;
                } else {
                    if (rhsUnderAttack) {
                        // only rhs is under attack.
                        result = 1;
                    } else {
                        // none is under attack.
                        result = 0;
                    }
                }

            }

            if (result == 0) {
                return nameFallback.compare(lhs, rhs);
            }

            return result * (ascending ? 1 : -1);
        }

    }

    /**
     * Casts to PublicHabitat and compares getPoints values. Equal points fall back to name order
     * through compareByName.
     */
    private static final class TypeThenNameComparator implements Comparator {

        private final boolean ascending;

        private final NameComparator nameFallback;

        private TypeThenNameComparator(boolean ascending) {
            this.ascending = ascending;
            this.nameFallback = new NameComparator(ascending);
        }

        @Override
        public int compare(Object object, Object object2) {
            return compareByTypeThenName((PublicHabitat) object, (PublicHabitat) object2);
        }

        public int compareByTypeThenName(PublicHabitat lhs, PublicHabitat rhs) {
            int result = CompareUtils.compareInts(lhs.getPoints(), rhs.getPoints());

            if (result == 0) {
                return nameFallback.compareByName(lhs, rhs);
            }

            return result * (ascending ? 1 : -1);
        }

    }

    /**
     * The final tie-break that every other comparator uses. It accepts PublicHabitat, and a null
     * habitat is treated as a null name.
     */
    private static final class NameComparator implements Comparator {

        private final boolean ascending;

        private NameComparator(boolean ascending) {
            this.ascending = ascending;
        }

        @Override
        public int compare(Object object, Object object2) {
            return compareByName((PublicHabitat) object, (PublicHabitat) object2);
        }

        public int compareByName(PublicHabitat ownedHabitat, PublicHabitat ownedHabitat2) {
            final String lhsName = ownedHabitat != null ? ownedHabitat.getDisplayName() : null;
            final String rhsName = ownedHabitat2 != null ? ownedHabitat2.getDisplayName() : null;

            // Null names are ordered by CompareUtils.compareNullableStrings before the direction
            // is applied.
            int result = CompareUtils.compareNullableStrings(lhsName, rhsName);

            return result * (ascending ? 1 : -1);
        }

    }
}
