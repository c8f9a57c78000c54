/*
 * Maps modifier type keys to icon name strings through one fixed table, built once when the class
 * loads. Callers reach the table only through getIcons on INSTANCE, which hands out the same map
 * on every call; the class keeps no other state and needs no set-up order.
 */
package game.modifiers;

import java.util.Map;

import kotlin.collections.MapsKt;

import kotlin.TuplesKt;

public final class ModifierIcons {

    /**
     * Created during class initialization, and the private constructor makes it the only instance;
     * it has no fields of its own, so it serves only as the receiver for getIcons.
     */
    public static final ModifierIcons INSTANCE = new ModifierIcons();

    /**
     * Kotlin's mapOf keeps entries in the order listed here. Every key appears once, but values
     * repeat: TSAttackArtillery, TSAttackInfantry, TSInfantryDefense, TSUnitAttack and
     * TSAttackCavalry all give modifier_icon_4, so the table cannot be inverted from icon back to
     * key. A key not listed gets null from get.
     */
    private static final Map<String, String> ICON_MAP = MapsKt.mapOf(
            TuplesKt.to("TSFreeFinishTimeLimitPlus", "free_finish_time_increase_icon"),
            TuplesKt.to("TSFreeHabitatCooldownMinus", "buy_castle_icon"),
            TuplesKt.to("TSInstantResources", "instant_resources_icon"),
            TuplesKt.to("TSInstantSilver", "instant_silver_icon"),
            TuplesKt.to("TSInstantUnits", "instant_units_icon"),
            TuplesKt.to("TSMissionDurationMinus", "mission_duration_decrease_icon"),
            TuplesKt.to("TSSilverExchangeRateMinus", "silver_exchange_rate_icon"),
            TuplesKt.to("TSHeroPieceExchange", "upgrade_piece_icon"),
            TuplesKt.to("TSFreeHabitatAttackMovementMinus", "modifier_icon_6"),
            TuplesKt.to("TSAttackArtillery", "modifier_icon_4"),
            TuplesKt.to("TSResourceProduction", "modifier_icon_3"),
            TuplesKt.to("TSMissionRewardsPlus", "modifier_icon_7"),
            TuplesKt.to("TSHabitatWallDefensePlus", "modifier_icon_5"),
            TuplesKt.to("TSUnitDefense", "modifier_icon_5"),
            TuplesKt.to("TSGlobalBuildingCostsMinus", "modifier_cost_reduction_building"),
            TuplesKt.to("TSUnitRecruitmentCosts", "modifier_cost_reduction_unit"),
            TuplesKt.to("TSAttackInfantry", "modifier_icon_4"),
            TuplesKt.to("TSOffensiveUnitMovementMinus", "modifier_icon_6"),
            TuplesKt.to("TSInfantryDefense", "modifier_icon_4"),
            TuplesKt.to("TSResearchCosts", "research_cost_reduction_icon"),
            TuplesKt.to("TSAttackProtection", "protect_habitat_icon"),
            TuplesKt.to("TSRubyDropChangeAcquisition", "modifier_icon_ruby_increase"),
            TuplesKt.to("TSUnitAttack", "modifier_icon_4"),
            TuplesKt.to("TSExtendBannerDuration", "banner_duration_icon"),
            TuplesKt.to("TSInstantRubies", "free_ruby_drop_icon"),
            TuplesKt.to("TSStorageCapacity", "store_capacity_increase_icon"),
            TuplesKt.to("TSAttackCavalry", "modifier_icon_4"),
            TuplesKt.to("TSUnlockUnits", "unblock_vikings_icon"),
            TuplesKt.to("TSHabitatRelocationCooldownMinus", "castle_relocate_icon"),
            TuplesKt.to("TSUnlockSamuraiUnits", "unlock_samurai_units_icon"),
            TuplesKt.to("TSInstantCopper", "instant_copper_icon"),
            TuplesKt.to("TSUnlockSiegeWeaponUnits", "unblock_siege_weapons_icon"),
            TuplesKt.to("TSInstantGold", "instant_gold_icon"),
            TuplesKt.to("TSInstantSapphires", "free_sapphire_drop_icon"),
            TuplesKt.to("TSInstantEmeralds", "free_emerald_drop_icon")
    );

    private ModifierIcons() {
    }

    /**
     * Returns the shared static map itself on every call rather than building a new one.
     */
    public final Map<String, String> getIcons() {
        return ICON_MAP;
    }

}
