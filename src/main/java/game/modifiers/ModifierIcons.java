package game.modifiers;

import java.util.Map;

import kotlin.collections.MapsKt;

import tuples.Pair2;

/**
 * Stateless holder of the fixed table from modifier type keys to icon resource names; INSTANCE is
 * the only instance because the constructor is private.
 */
public final class ModifierIcons {

    public static final ModifierIcons INSTANCE = new ModifierIcons();

    /**
     * Built once at class load. Several keys share one icon (for example the attack keys and
     * "TSInfantryDefense" all use "modifier_icon_4"), so values are not unique and the map can't
     * be inverted.
     */
    private static final Map<String, String> ICON_MAP = MapsKt.mapOf(
            Pair2.of("TSFreeFinishTimeLimitPlus", "free_finish_time_increase_icon"),
            Pair2.of("TSFreeHabitatCooldownMinus", "buy_castle_icon"),
            Pair2.of("TSInstantResources", "instant_resources_icon"),
            Pair2.of("TSInstantSilver", "instant_silver_icon"),
            Pair2.of("TSInstantUnits", "instant_units_icon"),
            Pair2.of("TSMissionDurationMinus", "mission_duration_decrease_icon"),
            Pair2.of("TSSilverExchangeRateMinus", "silver_exchange_rate_icon"),
            Pair2.of("TSHeroPieceExchange", "upgrade_piece_icon"),
            Pair2.of("TSFreeHabitatAttackMovementMinus", "modifier_icon_6"),
            Pair2.of("TSAttackArtillery", "modifier_icon_4"),
            Pair2.of("TSResourceProduction", "modifier_icon_3"),
            Pair2.of("TSMissionRewardsPlus", "modifier_icon_7"),
            Pair2.of("TSHabitatWallDefensePlus", "modifier_icon_5"),
            Pair2.of("TSUnitDefense", "modifier_icon_5"),
            Pair2.of("TSGlobalBuildingCostsMinus", "modifier_cost_reduction_building"),
            Pair2.of("TSUnitRecruitmentCosts", "modifier_cost_reduction_unit"),
            Pair2.of("TSAttackInfantry", "modifier_icon_4"),
            Pair2.of("TSOffensiveUnitMovementMinus", "modifier_icon_6"),
            Pair2.of("TSInfantryDefense", "modifier_icon_4"),
            Pair2.of("TSResearchCosts", "research_cost_reduction_icon"),
            Pair2.of("TSAttackProtection", "protect_habitat_icon"),
            Pair2.of("TSRubyDropChangeAcquisition", "modifier_icon_ruby_increase"),
            Pair2.of("TSUnitAttack", "modifier_icon_4"),
            Pair2.of("TSExtendBannerDuration", "banner_duration_icon"),
            Pair2.of("TSInstantRubies", "free_ruby_drop_icon"),
            Pair2.of("TSStorageCapacity", "store_capacity_increase_icon"),
            Pair2.of("TSAttackCavalry", "modifier_icon_4"),
            Pair2.of("TSUnlockUnits", "unblock_vikings_icon"),
            Pair2.of("TSHabitatRelocationCooldownMinus", "castle_relocate_icon"),
            Pair2.of("TSUnlockSamuraiUnits", "unlock_samurai_units_icon"),
            Pair2.of("TSInstantCopper", "instant_copper_icon"),
            Pair2.of("TSUnlockSiegeWeaponUnits", "unblock_siege_weapons_icon"),
            Pair2.of("TSInstantGold", "instant_gold_icon"),
            Pair2.of("TSInstantSapphires", "free_sapphire_drop_icon"),
            Pair2.of("TSInstantEmeralds", "free_emerald_drop_icon")
    );

    private ModifierIcons() {
    }

    /**
     * Returns the shared static map, so every caller sees the same object.
     */
    public final Map<String, String> getIcons() {
        return ICON_MAP;
    }

}
