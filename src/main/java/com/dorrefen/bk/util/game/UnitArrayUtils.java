package com.dorrefen.bk.util.game;

import android.util.SparseArray;
import android.util.SparseIntArray;

import app.model.collections.AbstractModelList;
import app.model.collections.ModifierList;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Unit;
import game.modifiers.LordsQuality;

public abstract class UnitArrayUtils {

    /**
     * Computes the total attributes of a unit collection.
     *
     * @param units     the unit-id-amount-mapping
     * @param habitat   the habitat of the units
     * @param modifiers the modifiers
     * @return the summed stat of all units
     */
    public static int sumUnitStat(SparseIntArray units, OwnedHabitat habitat, ModifierList modifiers) {
        // Ids unknown to the model are skipped; int products and sum can overflow.
        int baseValue = 0;

        if (units == null) {
            return 0;
        }

        final AbstractModelList allUnits = GameSession2.getInstance().getGameState().units;
        for (int i = 0; i < units.size(); i++) {
            final Unit unit = (Unit) allUnits.findById(units.keyAt(i));

            if (unit == null) {
                continue;
            }

            final int unitStat = unit.calculateStoreAmount(habitat, modifiers);
            final int amount = units.valueAt(i);
            baseValue += (unitStat * amount);
        }

        return baseValue;
    }

    /**
     * Multiplies the passed unit arrays.
     * vector-scalar-product
     *
     * @param left  first set
     * @param right second set
     * @return the simple sum of unit-vector-products.
     */
    public static int dotProduct(SparseIntArray left, SparseIntArray right) {
        if (left != null && right != null) {
            int result = 0;
            // Iterates left only; keys that appear just in right contribute nothing.
            for (int i = 0; i < left.size(); i++) {
                int key = left.keyAt(i);
                int a = left.valueAt(i);
                int b = right.get(key);
                result += a * b;
            }
            return result;
        } else {
            return 0;
        }
    }

    /**
     * Sums up all values of the passed array.
     *
     * @param units the unit-amount-mapping
     * @return the sum of all amounts
     */
    public static int sumValues(SparseIntArray units) {
        if (units == null) {
            return 0;
        }
        int result = 0;
        for (int i = 0; i < units.size(); i++) {
            result += units.valueAt(i);
        }

        return result;
    }

    /**
     * Divide all values of the first array by the values of the second.
     *
     * @param units    the dividend
     * @param qualities the divisor
     * @return the quotients
     */
    public static SparseIntArray divideAmounts(SparseIntArray units, SparseIntArray qualities) {
        // Each key (a piece quality's priority) is mapped to the next quality, which the pieces
        // upgrade into; the highest quality has none and throws.
        final SparseIntArray result = new SparseIntArray(qualities.size());
        for (int i = 0; i < qualities.size(); i++) {
            final int key = qualities.keyAt(i);
            final int quality = LordsQuality.nextPriority(key);
            final int modifier = qualities.get(key);
            final int units_count = units != null ? units.get(key) : 0;
            // A zero divisor throws only when the unit count is positive.
            result.put(quality, units_count > 0 ? units_count / modifier : 0);
        }
        return result;
    }

    /**
     * Divides the first collection by the second and takes the sum
     *
     * @param units     the dividend
     * @param modifiers the divisor
     * @return the sum of the quotients
     */
    public static int sumQuotients(SparseIntArray units, SparseIntArray modifiers) {
        if (units == null || modifiers == null) {
            return 0;
        }
        int result = 0;
        for (int i = 0; i < units.size(); i++) {
            // A key missing from modifiers reads as 0 and throws ArithmeticException.
            final int quality = modifiers.get(units.keyAt(i));
            final int amount = units.valueAt(i) / quality;
            result += amount;
        }
        return result;
    }

    /**
     * Calculates the unit amounts based on the amount of single unit  sources.<br/>
     * e.g {"Unicorn" : 6, "Pegasus" : 9} and {pWarrior : {"Unicorn" : 3}, dWarrior : {"Unicorn" : 2, "Pegasus" : 3} } results to {"pWarrior" : 2, "dWarrior" : 3}<br/>
     * The keys of the target- and composition-map must be integer-values.
     *
     * @param targetAmounts the total amounts
     * @param compositions  maps the single units with units to composition
     * @return the derived amounts.
     */
    public static SparseIntArray deriveAmountsFromSources(SparseIntArray targetAmounts, SparseArray compositions) {
        // Worked example: Unicorn 6 with cost 3 gives 2; Pegasus 9 with cost 3 gives 3.
        final SparseIntArray result = new SparseIntArray();

        if (targetAmounts == null || compositions == null) {
            return result;
        }

        for (int i = 0; i < targetAmounts.size(); i++) {
            final int unitId = targetAmounts.keyAt(i);
            final int unitAmount = targetAmounts.get(unitId);

            for (int j = 0; j < compositions.size(); j++) {
                final int sourceId = compositions.keyAt(j);
                final SparseIntArray recruitCost = (SparseIntArray) compositions.get(sourceId);
                // Only the first cost entry of each composition is used, and an empty composition
                // throws.
                final int costUnitID = recruitCost.keyAt(0);
                final int costAmount = recruitCost.get(costUnitID);
                if (costUnitID == unitId) {
                    result.put(sourceId, unitAmount / costAmount);
                }
            }
        }

        return result;
    }
}
