/*
 * Applies the game's modifiers to unit build time, unit speed, building resource production and
 * unit battle values. Each method starts a factor at 1.0 and folds in each matching modifier
 * through Modifier.apply under the session's modifier mode. Some methods also fold in an artifact
 * under the artifact mode. The final factor multiplies the base value, and the result is floored
 * to an int.
 */
package com.dorrefen.bk.model.game;

import com.dorrefen.bk.model.server.GameResource;

import com.dorrefen.bk.model.server.Building;

import com.dorrefen.bk.model.server.Unit;

import app.support.GameSession;
import com.dorrefen.bk.model.server.BattleValues;
import com.dorrefen.bk.model.ModifierRules;
import com.dorrefen.bk.model.server.Artifact;
import com.dorrefen.bk.util.ModifierType;

import java.util.HashMap;
import java.util.Map;

public class ModifierList extends ModelObjectList<Modifier> {

  public ModifierList() {}

  public ModifierList(int capacity) {
    super(capacity);
  }

    /**
     * Only build-speed modifiers whose target contains "Unit" count; if they fold to a factor of
     * 0.9, a unit with buildDuration 100 gives 90.
     */
    public int applyBuildSpeed(GameSession context, Unit unit) {
        double result = 1.0;
        for (Modifier modifier : this) {
            if (modifier.getType().equals(ModifierType.MODIFIER_BUILDSPEED) && modifier.target.contains("Unit")) {
                result = Modifier.apply(context.session.model.modifierRules.modifierMode, result, modifier.value);
            }
        }

        // Flooring means a factor that yields 89.9 returns 89.
        return (int) Math.floor((double) unit.buildDuration * result);
    }

    public int applyMovementSpeed(GameSession context, Unit unit) {
        double oldSpeed = unit.speed;
        ModifierRules modifierRules = context.session.model.modifierRules;
        double modifiedSpeed = 1;

        for (Modifier modifier : this) {
            if (modifier.getType().equals(ModifierType.MODIFIER_MOVEMENT_SPEED) && modifier.target.contains("Unit")) {
                modifiedSpeed = Modifier.apply(modifierRules.modifierMode, modifiedSpeed, modifier.value);
            }
        }

        // The artifact is folded in after the list's modifiers, using the artifact mode rather
        // than the modifier mode.
        Artifact artifact = context.session.player.getArtifacts().findArtifact(ModifierType.MODIFIER_MOVEMENT_SPEED.value, 1);
        if (artifact != null) {
            modifiedSpeed = Modifier.apply(modifierRules.artifactMode, modifiedSpeed, artifact.getValue());
        }

        return (int) Math.floor(oldSpeed * modifiedSpeed);
    }

    public int applyResourceProduction(GameSession context, Building building, GameResource resource) {
        // Base production comes from the building's table, keyed by the resource's primary key.
        double baseProduction = building.productionByResource.get(resource.primaryKey);
        ModifierRules rules = context.session.model.modifierRules;
        double modifier = 1.0;

        for (Modifier mod : this) {
            if (mod.getType().equals(ModifierType.MODIFIER_RESOURCE_PRODUCTION) && mod.target.contains("Building")) {
                modifier = Modifier.apply(rules.modifierMode, modifier, mod.value);
            }
        }

        Artifact artifact = context.session.player.getArtifacts().findArtifact(ModifierType.MODIFIER_RESOURCE_PRODUCTION.value, 2);
        if (artifact != null) {
            modifier = Modifier.apply(rules.artifactMode, modifier, artifact.getValue());
        }

        // Math.floor already yields a whole number, so Math.round only turns it into a long before
        // the int cast.
        return (int) Math.round(Math.floor(baseProduction * modifier));
    }

    /**
     * Builds a new BattleValues with the same unit types and keys as unit.battleValues, each value
     * scaled; the input is only read.
     */
    public BattleValues applyBattleValues(GameSession context, Unit unit) {
        BattleValues baseValues = unit.battleValues;

        BattleValues result = new BattleValues();

        ModifierRules rules = context.session.model.modifierRules;

        ModifierType rangeModifier;
        ModifierType defaultRangeModifier;
        ModifierType specialRangeModifier;

        for (Map.Entry<String, HashMap<String, Integer>> typeEntry : baseValues.entrySet()) {
            String unitType = typeEntry.getKey();

            // Each unit type gets its own map of scaled values.
            HashMap<String, Integer> finalValues = new HashMap<String, Integer>();
            for (Map.Entry<String, Integer> entry : typeEntry.getValue().entrySet()) {
                String key = entry.getKey();
                int value = entry.getValue();

                double finalValue = value;

                double artifactModifier;

                // Only the "offense" key uses offense modifiers; every other key falls into the
                // defense branch.
                if ("offense".equals(key)) {
                    rangeModifier = ModifierType.MODIFIER_BATTLE_OFFENSE;
                    defaultRangeModifier = ModifierType.UNIT_OFFENSE;

                    // Cavalry and Artillery get their own special modifier; any other unit type is
                    // treated as infantry.
                    switch (unitType) {
                        case "Cavalry":
                            specialRangeModifier = ModifierType.CAVALRY_OFFENSE;
                            break;
                        case "Artillery":
                            specialRangeModifier = ModifierType.ARTILLERY_OFFENSE;
                            break;
                        default:
                            specialRangeModifier = ModifierType.INFANTRY_OFFENSE;
                            break;
                    }
                    Artifact artifact = context.session.player.getArtifacts().findArtifact(4, 1);

                    if (artifact != null) {
                        artifactModifier = Modifier.apply(rules.artifactMode, 1.0, artifact.getValue());
                    } else {
                        artifactModifier = 1.0;
                    }
                } else {
                    rangeModifier = ModifierType.MODIFIER_BATTLE_DEFENSE;
                    defaultRangeModifier = ModifierType.UNIT_DEFENSE;

                    switch (unitType) {
                        case "Cavalry":
                            specialRangeModifier = ModifierType.CAVALRY_DEFENSE;
                            break;
                        case "Artillery":
                            specialRangeModifier = ModifierType.ARTILLERY_DEFENSE;
                            break;
                        default:
                            specialRangeModifier = ModifierType.INFANTRY_DEFENSE;
                            break;
                    }

                    Artifact artifact = context.session.player.getArtifacts().findArtifact(5, 1);
                    if (artifact != null) {
                        artifactModifier = Modifier.apply(rules.artifactMode, 1.0, artifact.getValue());
                    } else {
                        artifactModifier = 1.0;
                    }
                }

                // The artifact factor seeds the fold, so the list's modifiers are applied on top
                // of it.
                double modifier = artifactModifier;
                for (Modifier mod : this) {
                    // A modifier counts if it is the special, default or range type for this key,
                    // targets "Unit", and has no target name or names this unit.
                    if ((
                            mod.getType().equals(specialRangeModifier)
                                    || mod.getType().equals(defaultRangeModifier)
                                    || mod.getType().equals(rangeModifier)
                    )
                            && mod.target.contains("Unit")
                            && (mod.targetName == null
                            || "".equals(mod.targetName)
                            || mod.targetName.equals(unit.unitName))
                            )
                    {
                        modifier = Modifier.apply(rules.modifierMode, modifier, mod.value);
                    }
                }

                // The 0.001 added before flooring absorbs floating-point error: 100 * 1.15 lands
                // just below 115 and the margin lifts it to 115, while 19 * 1.05 = 19.95 stays 19.
                int roundedValue = (int) Math.floor(finalValue * modifier + 0.001);
                finalValues.put(key, roundedValue);
            }

            result.put(unitType, finalValues);
        }

        return result;
    }
}
