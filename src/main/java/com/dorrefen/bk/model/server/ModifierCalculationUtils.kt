/*
 * Builds the full set of modifiers that apply to a player and habitat by running seven lookups
 * concurrently and merging their results. Region buildings, hero skills, player buildings, global
 * buildings, subscriptions, alliance modifiers and habitat benefits each come from their own
 * Maybe. Maybe.zip combines them, and buildPlayerBuildingsModifiers turns modifier ids into
 * Modifier objects from the game model. It then appends the alliance modifiers and the habitat's
 * own modifiers.
 */
package com.dorrefen.bk.model.server

import app.dranonix.DranoNixHelper
import com.dorrefen.bk.model.GameSession
import com.dorrefen.bk.model.SkillList
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.ui.game.alliance.regions.buildings.detail.RegionBuildingDetails
import com.dorrefen.bk.util.collections.ArrayUtils
import com.dorrefen.bk.util.game.GlobalBuildingUtils
import com.dorrefen.bk.util.game.HabitatUtils
import com.dorrefen.bk.util.game.SubscriptionUtils
import app.attack.CountryBenefitHelper
import app.model.collections.GameModel
import app.model.collections.ModifierList
import game.modifiers.HeroSelections
import io.reactivex.Maybe
import app.errors.SchedulerProvider

object ModifierCalculationUtils {

    /**
     * Emits one PlayerBuildingsModifiersData. Under RxJava zip rules, if any of the seven sources
     * completes empty, the result completes empty, and if any fails, the result fails with that
     * error.
     */
    @JvmStatic
    fun playerBuildingModifiers(
        mSchedulerProvider: SchedulerProvider,
        gameSession: GameSession?,
        gameModel: GameModel?,
        habitat: OwnedHabitat?
    ): Maybe<PlayerBuildingsModifiersData> {
        // A missing session or player gives empty arrays, so the lookups below still run and find
        // nothing.
        val playerBlackMarketOffers: Array<String> = gameSession?.player?.playerBuildingArray ?: arrayOf()
        val playerSubscriptions: Array<String> = gameSession?.player?.playerSubscriptionArray ?: arrayOf()

        val buildingModifierIdArraySingle: Maybe<IntArray> = regionBuildingModifierIdsSingle(mSchedulerProvider, gameSession, gameModel, habitat)
        val heroSkillsSingle: Maybe<SkillList> = heroSkillsSingle(mSchedulerProvider, gameSession, gameModel, habitat)

        // The result type is unchecked here, so the zipper casts its value to List; every other
        // value is cast to the type its source declares.
        val alliancePlayerSingle: Maybe<*> = alliancePlayerSingle(mSchedulerProvider, gameSession, playerBlackMarketOffers)
        val globalBuildingModifierIdsSingle: Maybe<IntArray> = GlobalBuildingUtils.getGlobalBuildingsModifiersMaybe(gameSession, gameModel, playerBlackMarketOffers, mSchedulerProvider)
        val playerSubscriptionBuildingIdArraySingle: Maybe<IntArray> = SubscriptionUtils.getPlayerSubscriptionModifiersMaybe(gameSession, gameModel, playerSubscriptions, mSchedulerProvider)
        val allianceModifiersSingle: Maybe<List<*>> = allianceModifiersSingle(mSchedulerProvider, gameSession, gameModel)

        val habitatModifiersSingle: Maybe<IntArray> = habitatModifierSingle(mSchedulerProvider, habitat, gameSession, gameModel)

        // The zip arguments are in the same order as the v1..v7 casts and the parameters of
        // buildPlayerBuildingsModifiers; reordering one without the others breaks the casts.
        return Maybe.zip(
            buildingModifierIdArraySingle, heroSkillsSingle,
            alliancePlayerSingle, globalBuildingModifierIdsSingle,
            playerSubscriptionBuildingIdArraySingle,
            allianceModifiersSingle, habitatModifiersSingle
        )
        { v1, v2, v3, v4, v5, v6, v7 ->
            buildPlayerBuildingsModifiers(
                gameModel, habitat, v1 as IntArray, v2 as SkillList, v3 as List<*>,
                v4 as IntArray,
                v5 as IntArray, v6 as List<*>, v7 as IntArray
            )
        }.subscribeOn(mSchedulerProvider.computation())
    }

    /**
     * Build the result of the "playerBuildings" observables.
     */
    private fun buildPlayerBuildingsModifiers(
        gameModel: GameModel?,
        habitat: OwnedHabitat?,
        buildingModifierIdArray: IntArray,
        heroSkillList: SkillList,
        playerBuildings: List<*>,
        globalBuildingModifierArray: IntArray,
        playerSubscriptionBuildingIdArray: IntArray,
        allianceModifierList: List<*>,
        habitatModifierArray: IntArray
    ): PlayerBuildingsModifiersData {
        // Holds the unitFactoryArray of each hero perk skill, concatenated in skill order; stays
        // empty when there are no perk skills.
        var extraHeroUnitIds = IntArray(0)

        for (skill in heroSkillList.getPerks().skillsList)
            extraHeroUnitIds = ArrayUtils.concatAll(extraHeroUnitIds, skill.unitFactoryArray)

        // Lookup order is global, region building, subscription, hero perk, then habitat ids. For
        // example, global [3], region [5, 9], subscription [], perks [3] and habitat [12] are
        // looked up as 3, 5, 9, 3, 12, and each occurrence is looked up again.
        val modifierIdArray = ArrayUtils.concatAll(
            globalBuildingModifierArray,
            buildingModifierIdArray,
            playerSubscriptionBuildingIdArray,
            heroSkillList.getPerks().modifierIds,
            habitatModifierArray
        )

        val modifierList = ModifierList()
        for (modifierId in modifierIdArray) {
            // Ids with no match in the game model are skipped; with a null game model, no id-based
            // modifier is added.
            val result: Modifier? = gameModel?.modifiers?.findById(modifierId) as Modifier?
            if (result != null) {
                modifierList.addObject(result)
            }
        }
        // Alliance modifiers are already Modifier objects and are appended after the id-based ones
        // without a lookup.
        modifierList.addAllObjects(allianceModifierList)

        val habitatModifiersList: List<Modifier?> = HabitatUtils.copyModifiers(habitat)
        modifierList.addAllObjects(habitatModifiersList)

        return PlayerBuildingsModifiersData(playerBuildings, extraHeroUnitIds, modifierList)
    }

    /**
     * Result of playerBuildingModifiers: the player-buildings list passed through, extra hero unit
     * ids, and the merged modifier list.
     */
    data class PlayerBuildingsModifiersData(
        val playerBuildings: List<*>,
        val extraHeroUnitIds: IntArray,
        val buildingsModifierList: ModifierList
    )

    private fun allianceModifiersSingle(
        schedulerProvider: SchedulerProvider,
        gameSession: GameSession?,
        gameModel: GameModel?
    ): Maybe<List<*>> {
        return Maybe.fromCallable {
            getAllianceModifiers(gameSession, gameModel)
        }.subscribeOn(schedulerProvider.computation())
    }


    /**
     * A null database or alliance modifier list becomes an empty list before it is combined with
     * the game model's alliance buffs.
     */
    private fun getAllianceModifiers(gameSession: GameSession?, gameModel: GameModel?): List<*> {
        @Suppress("UNCHECKED_CAST")
        val alliances = gameSession?.database?.allianceModifiers as List<BkServerAllianceModifier>? ?: emptyList()
        return DranoNixHelper.createModifiers(gameModel?.allianceBuffs, alliances)
    }

    private fun habitatModifierSingle(
        schedulerProvider: SchedulerProvider,
        habitat: OwnedHabitat?,
        gameSession: GameSession?,
        gameModel: GameModel?
    ): Maybe<IntArray> {
        return Maybe.fromCallable {
            getHabitatBuildingModifierIds(habitat, gameSession, gameModel)
        }.subscribeOn(schedulerProvider.computation())
    }

    private fun heroSkillsSingle(
        schedulerProvider: SchedulerProvider,
        gameSession: GameSession?,
        gameModel: GameModel?,
        habitat: OwnedHabitat?
    ): Maybe<SkillList> {
        return Maybe.fromCallable {
            getHeroSkills(habitat, gameSession, gameModel)
        }.subscribeOn(schedulerProvider.computation())
    }

    private fun regionBuildingModifierIdsSingle(
        schedulerProvider: SchedulerProvider,
        gameSession: GameSession?, gameModel: GameModel?, habitat: OwnedHabitat?
    ): Maybe<IntArray> {
        return Maybe.fromCallable {
            getRegionBuildingModifierIds(habitat, gameSession, gameModel)
        }.subscribeOn(schedulerProvider.computation())
    }


    /**
     * Only this source runs on the io scheduler, because it loads from the session database;
     * without a database it emits an empty list.
     */
    private fun alliancePlayerSingle(
        schedulerProvider: SchedulerProvider,
        gameSession: GameSession?,
        whiteMarketBuffsIds: Array<String>
    ): Maybe<*> {
        val maybe = gameSession?.database?.loadPlayerBuildings(*whiteMarketBuffsIds)
        return maybe?.subscribeOn(schedulerProvider.io())
                ?: Maybe.just(emptyList<Any>())
    }

    private fun getHabitatBuildingModifierIds(habitat: OwnedHabitat?, gameSession: GameSession?, gameModel: GameModel?): IntArray {
        return CountryBenefitHelper.getCountryBenefitIds(habitat, gameSession, gameModel)
    }

    /**
     * Falls back to an empty SkillList when the habitat or session is null, so the zip still gets
     * a value.
     */
    private fun getHeroSkills(habitat: OwnedHabitat?, gameSession: GameSession?, gameModel: GameModel?): SkillList {
        var skillList = SkillList(0)
        if (habitat != null && gameSession != null) {
            skillList = HeroSelections.getActiveHeroSkills(gameSession, gameModel, habitat.id2, gameSession.player.id)
        }
        return skillList
    }

    private fun getRegionBuildingModifierIds(habitat: OwnedHabitat?, gameSession: GameSession?, gameModel: GameModel?): IntArray {
        return RegionBuildingDetails.collectBuildingIds(habitat, gameSession, gameModel)
    }
}
