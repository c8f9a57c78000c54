/*
 * Fills a ResourceCell with the rows for building some number of one unit, and answers a few unit
 * lookups over game state and habitats. Both cost methods first add their own rows, either
 * per-resource costs or gemstone rows, then call a shared helper that appends the volume and
 * build-duration rows and turns the dividers off, so those rows always come last. A value row is
 * highlighted when the habitat holds at least the needed amount. The remaining methods pick a
 * transport unit, collect destructible local units and sum amounts.
 */
package com.dorrefen.bk.util.game;

import android.content.Context;
import android.util.SparseIntArray;

import ui.cells.ResourceCell;
import artifacts.BaseBuilder;
import app.model.collections.GameModel;
import app.model.collections.GameResourceList;
import app.model.collections.ModifierList;
import app.model.collections.UnitList;
import app.support.DrawableIds;
import app.support.StringIds;
import time.DurationFormatter;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.HabitatCollection;
import com.dorrefen.bk.model.habitat.HabitatResourceMap;
import com.dorrefen.bk.model.habitat.HabitatUnitGroup;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.model.server.Modifier;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.main.playerbuilding.PlayerBuildingUtils;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.view.BkValuesView;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class UnitUtils {

    /**
     * Appends the rows both cost methods share; amount scales the volume and the duration alike.
     */
    private static void addVolumeAndTimeRows(Context context, ResourceCell cell, OwnedHabitat h, Unit unit, ModifierList constructionMods, GameResourceList resources, HabitatResourceMap habitatResourceMap, int amount) {
        // Both fields must be positive and the resource must be found, or the volume row is
        // skipped while the duration row is still added.
        if (unit.volumeResource > 0 && unit.volumeAmount > 0) {
            GameResource costRes = (GameResource) resources.findById(unit.volumeResource);
            if (costRes != null) {
                // E.g. volumeAmount 4 and amount 5 give 20, which is highlighted only if the
                // habitat holds 20 or more of that resource.
                int value = unit.volumeAmount * amount;
                String text = ResourceManager.getInstance().formatNumberWithOptions(value, GameSession2.getInstance().getDefaultValues().featureThousandSeparatorDetailViews);
                Resource habitatResource = habitatResourceMap.getResource(costRes.primaryKey);
                cell.addValueView(new BkValuesView.ValueItem().setIcon2(costRes.getIconId()).setText2(text).setHighlighted(habitatResource != null && habitatResource.getAmount() >= value).setNameRes(StringIds.label_volume).inflateView(context));
            }
        }
        // Per-unit build duration from the habitat's modifiers combined with constructionMods,
        // times amount; it is treated as seconds and converted to milliseconds for the formatter.
        long duration = h.getModifiers().buildDurationFor(unit, constructionMods) * amount;
        String text = DurationFormatter.format(TimeUnit.SECONDS.toMillis(duration));
        cell.addValueView(new BkValuesView.ValueItem().setIcon2(DrawableIds.ic_duration).setText2(text).setNameRes(StringIds.label_duration).inflateView(context));
        cell.setDividers(false, false);
    }

    /**
     * @return all units as a unitId->icon map (the mission detail's value rows show these icons)
     */
    public static SparseIntArray toUnitAmountArray(UnitList unitList) {
        SparseIntArray map = new SparseIntArray();
        for (Unit unit : (Iterable<Unit>) unitList) {
            map.put(unit.primaryKey, unit.getIconRes());
        }
        return map;
    }

    /**
     * Adds the build cost rows for the unit to the given cell.
     *
     * @param unit        the unit, used to get the buildCosts.
     * @param amount      the amount of units, used to multiply the cost with.
     * @param constructionMods the modifier which are applied to the costs.
     */
    public static void addBuildCostRows(final Context context, ResourceCell fin, OwnedHabitat h, Unit unit, int amount, ModifierList constructionMods) {
        final ResourceManager resMan = ResourceManager.getInstance();
        // The formula is built for the habitat's player account and turns each raw per-unit cost
        // into a BigDecimal.
        final BaseBuilder formula = Unit.UnitBuilder.create().forAccount(h.getPlayerAccount());
        GameResourceList resources = GameSession2.getInstance().getGameState().resources;
        HabitatResourceMap habitatResourceMap = h.getResources();
        for (int i = 0; i < unit.buildResourceDictionary.size(); i++) {
            int rid = unit.buildResourceDictionary.keyAt(i);
            GameResource costRes = (GameResource) resources.findById(rid);
            // A cost entry whose resource id is not in the game's resource list gets no row.
            if (costRes != null) {
                int costsPerUnit = unit.buildResourceDictionary.valueAt(i);
                BigDecimal cost = formula.calculate(costsPerUnit);
                BigDecimal progressMod = BigDecimal.ONE;
                String operator = GameSession2.getInstance().getDefaultValues().battleSystemValues.modifierOperator;
                // progressMod starts at 1, and each modifier of type 0 whose targets include
                // "Unit" is folded in with the server's operator; other modifiers do not change
                // the cost.
                for (Modifier modifier : (Iterable<Modifier>) constructionMods) {
                    if (modifier.getType() == 0 && ArrayUtils.contains(modifier.targetArray, "Unit")) {
                        progressMod = Modifier.applyModifier(operator, progressMod, modifier.percentage);
                    }
                }
                cost = cost.multiply(progressMod);
                // The single-unit cost is rounded half-even before it is multiplied by amount;
                // e.g. 12.5 rounds to 12, and amount 3 gives 36 rather than 38.
                int value = cost.setScale(0, BigDecimal.ROUND_HALF_EVEN).intValue() * amount;

                String text = resMan.formatNumberWithOptions(value, GameSession2.getInstance().getDefaultValues().featureThousandSeparatorDetailViews);
                Resource habitatResource = habitatResourceMap.getResource(costRes.primaryKey);
                fin.addValueView(new BkValuesView.ValueItem().setIcon2(costRes.getIconId()).setText2(text).setHighlighted(habitatResource != null && habitatResource.getAmount() >= value).setNameRes(costRes.getNameResId()).inflateView(context));
            }
        }
        // The volume and duration rows follow all the cost rows.
        addVolumeAndTimeRows(context, fin, h, unit, constructionMods, resources, habitatResourceMap, amount);
    }

    /**
     * Adds the build cost rows for all the gemstone type resources for the given unit.
     *
     * @param unit        the unit.
     * @param amount      the amount of units.
     * @param buildings   the buildings.
     * @param constructionMods the modifier which are applied to the costs.
     */
    public static void addGemstoneCostRows(Context context, ResourceCell fin, OwnedHabitat h, Unit unit, int amount, ModifierList constructionMods, List buildings) {
        GameResourceList resources = GameSession2.getInstance().getGameState().resources;
        HabitatResourceMap habitatResourceMap = h.getResources();
        for (int i = 0; i < unit.gemstoneRateDictionary.size(); i++) {
            int buildingId = unit.gemstoneRateDictionary.keyAt(i);
            // The dictionary key serves both as a resource id for the icon and as a building id
            // for the level lookup.
            GameResource gemstoneRes = (GameResource) resources.findById(buildingId);
            if (gemstoneRes != null) {
                int buildRate = unit.gemstoneRateDictionary.valueAt(i);
                int level = PlayerBuildingUtils.getBuildingLevel(buildings, buildingId);
                // Integer division: amount 7 with rate 3 gives 2, an amount below the rate gives
                // 0, and a rate of 0 throws ArithmeticException.
                int units = amount / buildRate;
                String text = ResourceManager.getInstance().getFormattedStringFromContext(context, StringIds.format_gemstone_cost, units, level);
                fin.addValueView(new BkValuesView.ValueItem().setIcon2(gemstoneRes.getIconId()).setText2(text).inflateView(context));
            }
        }
        addVolumeAndTimeRows(context, fin, h, unit, constructionMods, resources, habitatResourceMap, amount);
    }

    /**
     * Looks up three units by identifier among those of corps "Transport", then returns the first
     * one any habitat holds, in the order oxcart, pushcart, ship.
     */
    public static Unit findTransportUnit(GameModel gameModel, HabitatCollection habitats) {
        UnitList transports = gameModel.units.filterByCorps("Transport");
        Unit oxcart = transports.findUnitByIdentifier("Oxcart");
        Unit pushcart = transports.findUnitByIdentifier("Pushcart");
        Unit ship = transports.findUnitByIdentifier("Ship");

        boolean hasOxcart = false, hasPushcart = false, hasShip = false;

        if (habitats != null && habitats.getList() != null) {
            // Flags accumulate over all habitats checked; only an oxcart stops the loop.
            for (OwnedHabitat habitat : (Iterable<OwnedHabitat>) habitats.getList()) {
                // Plain assignment is enough here: hasOxcart is only overwritten while false,
                // because a true value ends the loop, so it ends true exactly when some habitat
                // has an oxcart.
                hasOxcart = habitat.hasUnit(oxcart);
                hasPushcart |= habitat.hasUnit(pushcart);
                hasShip |= habitat.hasUnit(ship);
                if (hasOxcart) {
                    break;
                }
            }
        }

        if (hasOxcart) {
            return oxcart;
        } else if (hasPushcart) {
            return pushcart;
        } else if (hasShip) {
            return ship;
        }

        // With no habitats, or none holding any of the three, this returns the first unit of the
        // whole unit list, whatever its corps.
        return (Unit) gameModel.units.getAt(0);
    }

    public static SparseIntArray getDestructibleUnitCounts(OwnedHabitat habitat, Building building) {
        // A null building yields no destructor ids and a null habitat yields no local units, so
        // either one gives an empty result.
        int[] destroyedBy = (building != null) ? building.unitDestructorArray : new int[0];
        // Only the first local unit group is checked.
        HabitatUnitGroup group = (habitat != null) ? habitat.getLocalUnitGroups().getFirst() : null;
        SparseIntArray locals = (group != null) ? group.getUnitAmounts() : new SparseIntArray();
        final SparseIntArray candidates = new SparseIntArray(destroyedBy.length);

        // Keeps only the destructor ids the habitat holds in a positive amount; e.g. ids {3, 5}
        // with locals {3: 10} give {3: 10}.
        if (ArrayUtils.isNotEmpty(destroyedBy)) {
            for (final int candidateId : destroyedBy) {
                final int candidateAmount = locals.get(candidateId);
                if (candidateAmount > 0) {
                    candidates.put(candidateId, candidateAmount);
                }
            }
        }

        return candidates;
    }

    /**
     * Sums up the amount of the passed array.
     *
     * @param units the sparse array
     * @return total amount
     */
    public static int sumAmounts(SparseIntArray units) {
        // There is no null check, unlike UnitArrayUtils.sumValues, so units must not be null; an
        // empty array gives 0.
        int result = 0;
        for (int i = 0; i < units.size(); i++) {
            result += units.valueAt(i);
        }
        return result;
    }
}
