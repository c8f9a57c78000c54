/*
 * Loads and saves, per finder mode, the chosen action and unit in world preferences. The keys are
 * scoped by preferenceKeys and end with the mode key. Loading checks stored values against the
 * current state: an action no longer available is replaced by the first available one. An
 * attack-only unit is replaced by the first game unit unless the action is the default one. The
 * controller calls loadActionSelection first and passes its result to loadUnit.
 */
package com.dorrefen.bk.ui.map.arrivaltimefinder.settings;

import app.support.GameSession;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.map.arrivaltimefinder.ArrivalTimeFinderController$ArrivalTimeFinderType;
import com.dorrefen.bk.util.collections.ArrayUtils;

/**
 * An utility object wrapping the settings handling of the arrival time finder module.
 */
public final class ArrivalTimeFinderSettings {
  public static ArrivalTimeFinderSettings$ArrivalTimeFinderActionSelection loadActionSelection(GameSession context, ArrivalTimeFinderController$ArrivalTimeFinderType type, PublicHabitat destinationHabitat) {
    final String prefKey = actionPrefKey(context, type);
    // Reads the stored ordinal, defaulting to the first available action's ordinal; fromOrdinal
    // maps unknown values to SUPPORT.
    final ArrivalTimeFinderSettings$ArrivalTimeFinderActionSelection result = ArrivalTimeFinderSettings$ArrivalTimeFinderActionSelection
        .fromOrdinal(context.getWorldPreferences().getInt(prefKey, ArrivalTimeFinderSettings$ArrivalTimeFinderActionSelection
            .getAvailableActions(context.session.player, destinationHabitat)[0].ordinal()));
    final ArrivalTimeFinderSettings$ArrivalTimeFinderActionSelection[] availableActions = ArrivalTimeFinderSettings$ArrivalTimeFinderActionSelection
        .getAvailableActions(context.session.player, destinationHabitat);
    // If a stored ATTACK is no longer allowed, for example because the destination is now
    // protected, the first available action, SUPPORT, is returned.
    return !ArrayUtils.contains(availableActions, result) ? availableActions[0] : result;
  }

  public static void saveActionSelection(GameSession context, ArrivalTimeFinderController$ArrivalTimeFinderType type, ArrivalTimeFinderSettings$ArrivalTimeFinderActionSelection selection) {
    String key = actionPrefKey(context, type);
    // Stores the ordinal that loadActionSelection reads back.
    context.getWorldPreferences().edit().putInt(key, selection.ordinal()).apply();
  }

  private static String actionPrefKey(GameSession context, ArrivalTimeFinderController$ArrivalTimeFinderType type) {
    // The prefix is joined directly to the mode key, giving e.g.
    // "arrival-time-finder-action-selection" + "arrival-time" before scoping.
    return context.preferenceKeys.scoped("arrival-time-finder-action-selection" + type.getKey());
  }

  public static Unit loadUnit(GameSession context, ArrivalTimeFinderController$ArrivalTimeFinderType type, final ArrivalTimeFinderSettings$ArrivalTimeFinderActionSelection actionSelection) {
    // The default is the first unit in the game model, so the unit list must not be empty.
    final int defaultUnitId = ((Unit) context.session.gameModel.units.get(0)).primaryKey;
    final int selectedUnitId = context.getWorldPreferences().getInt(unitPrefKey(context, type), defaultUnitId);
    // The saved unit is kept when the action is the default one, when there is no attack-only
    // list, or when the unit is not on that list; with SUPPORT and an attack-only id, the default
    // id is used instead.
    final boolean isAvailable = actionSelection.isDefaultAction() || context.session.gameSettings.attackOnlyUnitIds == null ||
        !ArrayUtils.contains(context.session.gameSettings.attackOnlyUnitIds, selectedUnitId);
    return (Unit) context.session.gameModel.units.getUnit(isAvailable ? selectedUnitId : defaultUnitId);
  }

  public static void saveUnit(GameSession context, ArrivalTimeFinderController$ArrivalTimeFinderType type, final Unit unit) {
    // Stores primaryKey, which loadUnit reads back as the selected unit id.
    context.getWorldPreferences().edit().putInt(unitPrefKey(context, type), unit.primaryKey).apply();
  }

  private static String unitPrefKey(GameSession context, ArrivalTimeFinderController$ArrivalTimeFinderType type) {
    return context.preferenceKeys.scoped("arrival-time-finder-unit-selection" + type.getKey());
  }
}
