/*
 * Gathers unit amounts for one group of units that share a target habitat, a source habitat and a
 * battle type, fed one server row at a time through update. Each update stores the amount for the
 * row's unit id, overwrites the battle type and habitat links unless the row carries -1, drops the
 * cached id array and rebuilds unitMap from the game state's unit definitions. Both habitats
 * resolve through IdArrayProvider loaders that read only the first id. keyFor builds a key from a
 * server row in the same target_source_battleType order that getKey uses for the resolved
 * habitats.
 */
package com.dorrefen.bk.model.habitat;

import android.util.SparseIntArray;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.provider.IdArrayProvider;
import com.dorrefen.bk.model.server.BkServerHabitatUnit;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.util.collections.ArrayUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HabitatUnitGroup {
    /**
     * Yields a new PublicHabitat when the database is null, no id is given or the lookup finds
     * nothing.
     */
    private final IdArrayProvider<PublicHabitat> targetProvider = new IdArrayProvider<>(new IdArrayProvider.Loader<PublicHabitat>() {

        @Override
        public PublicHabitat resolveIds(Database database, int[] ids) {
            PublicHabitat returnHabitat = null;
            if (database != null && ids != null && ids.length != 0) {
                returnHabitat = database.getPublicHabitat(ids[0]);
            }
            if (returnHabitat == null) {
                returnHabitat = new PublicHabitat();
            }
            return returnHabitat;
        }

        @Override
        public Class getType() {
            return PublicHabitat.class;
        }
    });
    private final IdArrayProvider<PublicHabitat> sourceProvider = new IdArrayProvider<>(new IdArrayProvider.Loader<PublicHabitat>() {

        @Override
        public PublicHabitat resolveIds(Database database, int[] ids) {
            PublicHabitat returnHabitat = null;
            if (database != null && ids != null && ids.length != 0) {
                returnHabitat = database.getPublicHabitat(ids[0]);
            }
            if (returnHabitat == null) {
                returnHabitat = new PublicHabitat();
            }
            return returnHabitat;
        }

        @Override
        public Class getType() {
            return PublicHabitat.class;
        }
    });
    /**
     * Maps unit id to amount; a later row for the same unit id replaces its amount rather than
     * adding to it.
     */
    private final SparseIntArray unitAmounts = new SparseIntArray();
    private int battleType;
    private int[] cachedUnitIds;
    /**
     * Empty until the first update, so countByCombatType returns 0 before then.
     */
    private Map<Unit, Integer> unitMap = Collections.emptyMap();

    /**
     * Unit ids with no definition in the game state's units are left out of the map.
     */
    private Map<Unit, Integer> buildUnitMap() {

        final Map<Unit, Integer> unitMap = new HashMap<>();
        final SparseIntArray unitAmounts = getUnitAmounts();

        for (int i = 0; i < unitAmounts.size(); i++) {
            int key = unitAmounts.keyAt(i);
            final Unit unit = (Unit) GameSession2.getInstance().getGameState().units.findById(key);
            if (unit != null) {
                unitMap.put(unit, unitAmounts.get(key));
            }
        }

        return unitMap;
    }

    /**
     * For example, two units of combat type x with amounts 5 and 3, plus one unit of another type,
     * give 8.
     */
    public int countByCombatType(final String type) {
        int count = 0;
        Set<Unit> keys = unitMap.keySet();
        for (final Unit unit : keys) {
            if (unit.combatType.equals(type)) {
                Integer unitCount = unitMap.get(unit);
                count += unitCount != null ? unitCount : 0;
            }
        }

        return count;

    }

    public int[] getUnitIds() {
        if (cachedUnitIds == null) {
            cachedUnitIds = ArrayUtils.keysToArray(unitAmounts);
        }
        return cachedUnitIds;
    }

    public int getTotalAmount() {
        int totalAmount = 0;
        for (int i = 0; i < unitAmounts.size(); i++) {
            totalAmount += unitAmounts.valueAt(i);
        }
        return totalAmount;
    }

    /**
     * The amount is stored before unitMap is rebuilt, so the map reflects this row.
     */
    public void update(Database database, BkServerHabitatUnit sUnit) {
        cachedUnitIds = null;
        if (sUnit.battleType != -1) {
            battleType = sUnit.battleType;
        }
        if (sUnit.sourceHabitat != -1) {
            sourceProvider.setId(database, sUnit.sourceHabitat);
        }
        if (sUnit.habitat != -1) {
            targetProvider.setId(database, sUnit.habitat);
        }

        unitAmounts.put(sUnit.unitId, sUnit.amount);

        unitMap = buildUnitMap();
    }

    /**
     * For habitat 12, source 7 and battle type 1 this gives 12_7_1.
     */
    public static String keyFor(BkServerHabitatUnit sUnit) {
        return sUnit.habitat + "_" + sUnit.sourceHabitat + "_" + sUnit.battleType;
    }

    public int getBattleType() {
        return battleType;
    }

    public PublicHabitat getTargetHabitat() {
        return targetProvider.get();
    }

    public SparseIntArray getUnitAmounts() {
        return ArrayUtils.copyOrNull(unitAmounts);
    }

    public String getKey() {
        return getTargetHabitat().getId2() + "_" + getSourceHabitat().getId2() + "_" + battleType;
    }

    /**
     * Counts distinct unit ids; getTotalAmount sums their amounts.
     */
    public int getUnitCount() {
        return unitAmounts.size();
    }

    public PublicHabitat getSourceHabitat() {
        return sourceProvider.get();
    }
}
