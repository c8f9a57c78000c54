/*
 * Holds modifiers and folds the matching ones into a multiplier that starts from one. A modifier
 * matches when its type and target match, and it is applied with the operator from the session's
 * battle system defaults. The value helpers multiply an integer or a duration by that multiplier
 * and round half-even. The two-list helpers fold this list first and then feed the result through
 * a second list.
 */
package app.model.collections;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.Modifier;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.util.collections.ArrayUtils;

import app.callback2.ObjectPredicate;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Iterator;

public class ModifierList extends AbstractModelList<Modifier> {
    public ModifierList() {
    }

    /**
     * Each matching modifier is applied to the running result in iteration order. A list with no
     * match returns the starting value unchanged.
     */
    private BigDecimal applyModifiers(ModifierList modifierList, BigDecimal bigDecimal, String target, int type) {
        String modifierOperator = GameSession2.getInstance().getDefaultValues().battleSystemValues.modifierOperator;
        Iterator it = modifierList.iterator();
        while (it.hasNext()) {
            Modifier modifier = (Modifier) it.next();
            if (modifier.getType() == type && ArrayUtils.contains(modifier.targetArray, target)) {
                bigDecimal = Modifier.applyModifier(modifierOperator, bigDecimal, modifier.percentage);
            }
        }
        return bigDecimal;
    }

    public int applyModifiedValue(String target, int type, int value) {
        // HALF_EVEN rounds ties to the even neighbour. A value of 10 with a multiplier of 1.25
        // gives 12.5, which rounds to 12, while a multiplier of 1.35 gives 13.5, which rounds to
        // 14.
        return BigDecimal.valueOf((long) value).multiply(applyModifiers(this, BigDecimal.ONE, target, type)).setScale(0, RoundingMode.HALF_EVEN).intValue();
    }

    public ModifierList filterModifiers(ObjectPredicate<Modifier> objectPredicate) {
        ModifierList modifierList = new ModifierList();
        Iterator it = iterator();
        while (it.hasNext()) {
            Modifier modifier = (Modifier) it.next();
            if (objectPredicate.matches(modifier)) {
                modifierList.addObject(modifier);
            }
        }
        return modifierList;
    }

    public long buildDurationFor(Unit unit, ModifierList modifierList) {
        // Uses the same two-list fold as buildingMultiplier, but with type 1 and target "Unit". It
        // scales the unit's build duration and rounds the result to a long.
        return BigDecimal.valueOf(unit.buildDuration).multiply(applyModifiers(modifierList, applyModifiers(this, BigDecimal.ONE, "Unit", 1), "Unit", 1)).setScale(0, RoundingMode.HALF_EVEN).longValue();
    }

    public BigDecimal buildingMultiplier(ModifierList modifierList) {
        return applyModifiers(modifierList, applyModifiers(this, BigDecimal.ONE, "Building", 3), "Building", 3);
    }

    public int scaleBuildingValue(int value) {
        return BigDecimal.valueOf((long) value).multiply(applyModifiers(this, BigDecimal.ONE, "Building", 5)).setScale(0, RoundingMode.HALF_EVEN).intValue();
    }

    /**
     * The second list's matching modifiers act on the result of this list's fold rather than on
     * one, and only then is the value scaled.
     */
    public int scaleMissionValue(int value, ModifierList modifierList) {
        return BigDecimal.valueOf((long) value).multiply(applyModifiers(modifierList, applyModifiers(this, BigDecimal.ONE, "Mission", 3), "Mission", 3)).setScale(0, RoundingMode.HALF_EVEN).intValue();
    }

    /** Adds one modifier; see addObject. */
    public void addModifier(Modifier modifier) {
        addObject(modifier);
    }

    /** Adds every modifier of the other list; see addAllFrom. */
    public void addAll(ModifierList modifiers) {
        addAllFrom(modifiers);
    }

    /** The value with this list's modifiers of that type and target applied; see applyModifiedValue. */
    public int apply(String target, int type, int value) {
        return applyModifiedValue(target, type, value);
    }

    public ModifierList(int size) {
        super(size);
    }

    public void sortModifiers() {
        sort(new Modifier.ModifierComparator());
    }
}
