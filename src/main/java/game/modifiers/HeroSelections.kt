/*
 * Turns server-side hero records into the models the hero screens show, by joining them with
 * static game definitions. The live records are hero states and skill activations from a
 * `Database`. The definitions are heroes, skills, hero pieces and modifiers from a `GameModel`.
 * The outputs are status models, travel markers, per-skill state lists, value rows, piece tallies
 * and upgrade data. The object keeps no state, so every call filters the database lists again
 * through the two private extensions at the bottom. Skill lists are ordered by
 * `compareStringsByName` over localized names, with the skill identifier as fallback. Markers,
 * modifiers, modifier ids and active skills return empty results while the `featureHeroes` flag is
 * off.
 */
package game.modifiers

import android.content.Context
import android.util.SparseArray
import android.util.SparseIntArray
import app.errors.CompareUtils
import app.model.collections.GameModel
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.Database
import com.dorrefen.bk.model.GameSession
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.HeroState
import com.dorrefen.bk.model.HeroUpgrade
import com.dorrefen.bk.model.HeroUpgradeList
import com.dorrefen.bk.model.HabitatBuilding
import com.dorrefen.bk.model.SkillList
import com.dorrefen.bk.model.habitat.HabitatCollection
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.habitat.PublicHabitat
import com.dorrefen.bk.model.server.BkServerPlayerHeroPieces
import com.dorrefen.bk.model.server.BkServerPlayerHeroSkillActivation
import com.dorrefen.bk.model.server.Hero
import com.dorrefen.bk.model.server.HeroPiece
import com.dorrefen.bk.model.server.Modifier
import com.dorrefen.bk.model.server.Skill
import com.dorrefen.bk.ui.main.heroes.details.ActivatedLordSkill
import com.dorrefen.bk.ui.main.heroes.details.ActiveLordSkill
import com.dorrefen.bk.ui.main.heroes.details.ActiveSomewhereElseSkill
import com.dorrefen.bk.ui.main.heroes.details.BlockedLordSkill
import com.dorrefen.bk.ui.main.heroes.details.CoolDownLordSkill
import com.dorrefen.bk.ui.main.heroes.details.CoolDownSomewhereElseSkill
import com.dorrefen.bk.ui.main.heroes.details.DisabledLordSkill
import com.dorrefen.bk.ui.main.heroes.details.LordSkillState
import com.dorrefen.bk.ui.main.heroes.overview.AscendingSort
import com.dorrefen.bk.ui.main.heroes.overview.Pieces
import com.dorrefen.bk.ui.main.heroes.overview.DescendingSort
import com.dorrefen.bk.ui.main.heroes.overview.GarrisonStatus
import com.dorrefen.bk.ui.main.heroes.overview.HabitatStatus
import com.dorrefen.bk.ui.main.heroes.overview.LordStatusModel
import com.dorrefen.bk.ui.main.heroes.overview.LordTransitStatus
import com.dorrefen.bk.ui.main.heroes.overview.ReturningStatus
import com.dorrefen.bk.util.game.FlagResolver
import com.dorrefen.bk.view.BkValuesView.ValueItem
import com.dorrefen.common.model.BkDeviceDate
import dialog.DialogArgs
import game.text.StringUtils
import app.log.Logger
import time.DurationFormatter
import java.util.LinkedList
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Utils class which contain operation with hero data.
 */
object HeroSelections {

    /**
     * Orders the keys of the map built by `getPiecesByIdentifier`, delegating the null-aware
     * string comparison to `CompareUtils`.
     */
    private object PieceIdComparator : Comparator<String> {
        override fun compare(first: String, second: String): Int {
            return CompareUtils.compareNullableStrings(first, second)
        }
    }

    /**
     * Builds one `Pieces` entry per distinct piece in the build dictionary of `unlockedHero`,
     * pairing the required count with the amount the player has collected. Entries follow the
     * dictionary's key order. A null hero gives an empty list.
     */
    fun getHeroPieceEntries(
        pieces: List<BkServerPlayerHeroPieces>?,
        game: GameModel?,
        unlockedHero: Hero?
    ): List<Pieces> {
        // The empty `SparseIntArray` fallback makes the loop run zero times, so the result is
        // empty rather than a crash.
        val buildPieceDictionary = unlockedHero?.buildPieceDictionary ?: SparseIntArray()

        val entries = ArrayList<Pieces>()
        for (i in 0 until buildPieceDictionary.size()) {
            val pieceId = buildPieceDictionary.keyAt(i)
            // The piece definition may be missing, in which case the entry carries a null piece.
            val piece = game?.heroPieces?.findById(pieceId) as HeroPiece?

            val collectedEntry = pieces?.firstOrNull { collected ->
                collected.pieceIdentifier == piece?.identifier
            }

            // For example, a dictionary of {12 → 5} with a collected amount of 3 yields `Pieces(3,
            // 5, piece)`. With nothing collected it yields `Pieces(0, 5, piece)`.
            val required = buildPieceDictionary.get(pieceId)
            val collectedAmount = collectedEntry?.amount ?: 0

            entries.add(
                Pieces(
                    collectedAmount,
                    required,
                    piece
                )
            )
        }
        return entries
    }

    /**
     * Produces the header rows for a hero in a fixed order: name, quality, the optional
     * origin-country flag, then travel duration.
     */
    fun getHeroInfoValues(context: Context, heroStats: Hero?): List<ValueItem> {
        val resourceManager = ResourceManager.getInstance()

        return LinkedList<ValueItem>().apply {
            // With no hero, or a quality name that `LordsQuality` cannot resolve, the returned
            // list stays empty.
            if (heroStats == null) {
                return@apply
            }

            val quality = LordsQuality.findByName(heroStats.quality) ?: return@apply

            val localizedHeroName: String = resourceManager.getStringFromContext(
                context, heroStats.nameResId
            )
            val nameItem = ValueItem()
                .setIcon2(DrawableIds.p4)
                .setText2(localizedHeroName)
                .setTooltip(localizedHeroName)
            add(nameItem)

            val qualityName: String = resourceManager.getStringFromContext(context, quality.nameResId)
            val qualityItem = ValueItem()
                .setIcon2(quality.drawable)
                .setText2(qualityName)
                .setTooltip(qualityName)
            add(qualityItem)

            // The flag row is added only while the `featureLordCountryFlag` default value is on.
            // Its text is looked up by the lower-cased country name, and the raw name is used when
            // no string is found.
            if (GameSession2.getInstance().defaultValues.featureLordCountryFlag) {
                val countryIconName = heroStats.clientInfo.originCountry
                    .lowercase()
                val countryCode: String = resourceManager.getStringOrDefault(
                    context, countryIconName, heroStats.clientInfo.originCountry
                )
                val icon = ValueItem()
                    .setIcon2(FlagResolver.getLanguageIdByCountryName(heroStats.clientInfo.originCountry))
                    .setText2(countryCode)
                    .setTooltip(countryCode)
                add(icon)
            }

            // `travelDuration` is in seconds and is converted to milliseconds for the formatter,
            // so 90 becomes 90000 ms.
            val heroTime = ValueItem()
                .setIcon2(DrawableIds.d5)
                .setText2(DurationFormatter.format(TimeUnit.SECONDS.toMillis(heroStats.travelDuration.toLong())))
                .setNameRes(StringIds.ns)
            add(heroTime)

        }
    }

    /**
     * Chooses the status shown for a hero in the overview. When no `HeroState` is passed, it takes
     * the first state whose `getStamina()` equals `playerId` and whose `defenseLevel` equals the
     * hero's `primaryKeyGroup`.
     */
    fun getHeroOverviewItem(
        database: Database?,
        hero: Hero, isMine: Boolean, hs: HeroState? = null,
        playerId: Int = -1
    ): LordStatusModel? {
        val hs = hs ?: database?.heroStates()?.filter { it.getStamina() == playerId }
            ?.firstOrNull { it.defenseLevel == hero.primaryKeyGroup }

        val endDate = hs?.getDate()

        // The habitat is resolved from `getSpeed()` of the state, and only when a state exists.
        val habitat: PublicHabitat? =
            if (hs != null) database?.getPublicHabitat(hs.getSpeed()) else null

        // The checks run in order. A future end date gives a transit status when a habitat is
        // known, or a returning status when it is not. Otherwise a known habitat gives
        // `HabitatStatus` for own heroes and `GarrisonStatus` for others.
        return if (endDate != null && endDate.isInFuture()) {
            if (habitat != null) {
                LordStatusModel(hero, LordTransitStatus(habitat, endDate))
            } else {
                LordStatusModel(hero, ReturningStatus(endDate))
            }
        } else if (habitat != null) {
            LordStatusModel(
                hero,
                if (isMine) HabitatStatus(habitat)
                else GarrisonStatus(habitat)
            )
        } else {
            // Without a habitat, a status is produced only for a state whose `getSpeed()` is -1. A
            // missing state, or any other value, returns null.
            if (hs == null || hs.getSpeed() != -1) null
            else LordStatusModel(hero, if (isMine) AscendingSort.INSTANCE else DescendingSort.INSTANCE)
        }
    }

    /**
     * Lists heroes of `playerId` still on the way, whose state has a future date and either
     * `getSpeed()` or `getLevel()` equal to `habitatId`. Returns an empty array when heroes are
     * disabled and null when the session or its database is null.
     */
    @JvmStatic
    fun getHeroMarkers(
        game: Session?,
        gameModel: GameModel?, habitatId: Int, playerId: Int
    ): Array<HeroMarker>? {
        if (!GameSession2.getInstance().defaultValues.featureHeroes) {
            return emptyArray()
        }
        return game?.database?.heroStates()
            ?.filter {
                it.getStamina() == playerId && it.getDate()?.isInFuture() == true
                        && (it.getSpeed() == habitatId || it.getLevel() == habitatId)
            }
            ?.map { heroState ->
                val hero = gameModel?.heroes?.getHero(heroState.getDefense())
                // `from` and `to` are looked up only among the session player's own habitats, so
                // other habitats resolve to null.
                val from = game.player.habitats2.findById(heroState.getSpeed())
                val to = game.player.habitats2.findById(heroState.getLevel())

                // The title names the other end of the trip. An unknown origin uses the
                // `StringIds.Fd` resource, and an unknown destination uses the origin's name. A
                // hero leaving `habitatId` shows the destination, and a hero arriving shows the
                // origin.
                when {
                    from == null -> HeroMarker(DialogArgs(StringIds.Fd), heroState.getDate(), hero)
                    to == null -> HeroMarker(DialogArgs(from.displayName), heroState.getDate(), hero)
                    from.id2 == habitatId -> HeroMarker(DialogArgs(to.displayName), heroState.getDate(), hero)
                    from.id2 != habitatId -> HeroMarker(DialogArgs(from.displayName), heroState.getDate(), hero)
                    else -> null
                }
            }?.filterNotNull()
            ?.sortedBy { it.movingToDestinationUntil?.time }
            ?.toTypedArray()
    }

    /**
     * Collects player-wide modifiers from heroes of `playerId` whose date has passed and whose
     * `getSpeed()` is not -1. Each such hero contributes the skills of its still-active
     * activations listed in `intValues`, plus its unlocked talent skills.
     */
    fun getPlayerHeroModifiers(game: GameSession?, gameModel: GameModel?, playerId: Int): List<Modifier> {
        if (!GameSession2.getInstance().defaultValues.featureHeroes) {
            return emptyList()
        }
        val modifiers = ArrayList<Modifier>()
        game?.database?.heroStates()
            ?.filter { it.getStamina() == playerId && it.getDate()?.isInPast() == true && it.getSpeed() != -1 }
            ?.forEach { heroState ->
                heroState.intValues?.forEach { activationId ->
                    val activation = game.database.skillActivations().find {
                        // An activation id counts only while its `activeUntil` is in the future.
                        // An expired or unknown id yields no skill.
                        it.id == activationId && it.activeUntil?.isInFuture() == true
                    }
                    // A skill contributes only when it has a modifier (not -1) and its area is
                    // "player", compared case-insensitively under `Locale.US` so the result does
                    // not depend on the device locale.
                    gameModel?.skills?.findById(activation?.skill ?: -1)
                        ?.takeIf { it.modifier != -1 && it.area.lowercase(Locale.US) == "player" }
                        ?.let { gameModel.modifiers.findById(it.modifier) as Modifier? }
                        ?.let { modifiers.add(it) }
                }

                val talentModifiers = gameModel?.heroes?.getHero(heroState.getDefense())
                    ?.let { getUnlockedSkills(gameModel, it) }
                    ?.filter { it.modifier != -1 && it.area.lowercase(Locale.US) == "player" }
                    ?.mapNotNull { gameModel.modifiers.findById(it.modifier) as Modifier? }

                talentModifiers?.let { modifiers.addAll(it) }
            }
        return modifiers
    }

    /**
     * Maps the hero's talent ids to skill definitions, silently dropping unknown ids, and sorts
     * the result by display name.
     */
    fun getUnlockedSkills(gameModel: GameModel?, hero: Hero): MutableList<Skill> {
        return hero.talents.asList()
            .mapNotNull { gameModel?.skills?.findById(it) }
            .sortedWith(getSkillComparator())
            .toMutableList()
    }

    /**
     * Returns the details for the hero in the order to be shown in the ui.
     */
    fun collectHeroDetails(
        gameModel: GameModel?,
        database: Database?,
        hero: Hero?,
        heroState: HeroState?,
        activeHabitatCollection: HabitatCollection?
    ): MutableList<LordSkillState> {
        // Builds one `LordSkillState` per configured skill of the hero and sorts the list by skill
        // name. Activations are matched to the hero through `playerHero ==
        // heroState.getStrength()`. With a null `heroState` no activation matches, so every skill
        // falls into the disabled or activatable branches.
        val stateList = mutableListOf<LordSkillState>()
        // Maps each upgrade group to a skill of that group that this hero currently has active or
        // cooling down. A later activation of the same group overwrites an earlier one.
        val activatedSkills = hashMapOf<String, Skill>()
        // List of active skill activations
        database?.skillActivations()
            ?.filter { heroState != null && it.playerHero == heroState.getStrength() }
            ?.filter { it.activeUntil?.isInFuture() == true || it.cooldownUntil?.isInFuture() == true }
            ?.map { it.skill }
            ?.forEach { skillId ->
                gameModel?.skills?.findById(skillId)?.let { skill ->
                    skill.upgradeGroup?.let { activatedSkills[it] = skill }
                }
            }

        // Iterate through the skills configured for the hero
        hero?.skillConfigurations?.forEach { skillConfiguration ->
            val skill = gameModel?.skills?.findById(skillConfiguration.skill) ?: run {
                Logger.tag("PlayerHeroUtils")
                    .warn(
                        "Skill with id " + skillConfiguration.skill + " is not found in the list"
                    )
                return@forEach
            }
            // Matches an activation of this hero and skill regardless of its dates. The `when`
            // below decides what those dates mean.
            val activation = database?.skillActivations()?.find {
                heroState != null && it.playerHero == heroState.getStrength() && it.skill == skill.id
            }

            val isTSAttackProtection = skill.upgradeGroup == "TSAttackProtection"
            val habitat: OwnedHabitat? = activeHabitatCollection?.find {
                heroState != null && it.id2 == heroState.getSpeed()
            }
            // The `!!` cannot fail here, because a non-null `habitat` was found in
            // `activeHabitatCollection`.
            val isUnderAttack = habitat?.isInRegion(activeHabitatCollection!!.underAttack) ?: false

            // The branches are checked in order. A blocked attack-protection skill comes first;
            // its reason resource is chosen by "under attack" before "aggressor".
            when {
                (isTSAttackProtection && (isUnderAttack || habitat?.isAggressor == true)) -> {
                    stateList.add(
                        BlockedLordSkill(
                            skill,
                            if (isUnderAttack) StringIds.vd
                            else StringIds.gj
                        )
                    )
                }

                // Covers a skill that has never been activated, or whose active and cooldown
                // periods have both ended.
                activation == null
                        || (activation.activeUntil?.isInPast() == true
                        && activation.cooldownUntil?.isInPast() == true) -> {
                    // A hero with `getSpeed()` of -1, or with a future date, can only show the
                    // skill as disabled. The configured duration is converted from seconds to
                    // milliseconds, so 3600 becomes 3600000.
                    if (heroState?.getSpeed() == -1
                        || heroState?.getDate()?.isInFuture() == true
                    ) {
                        stateList.add(
                            DisabledLordSkill(
                                skill,
                                TimeUnit.SECONDS.toMillis(skillConfiguration.duration.toLong())
                            )
                        )
                    } else {
                        // When another skill of the same upgrade group is active or cooling down,
                        // that skill is shown in place of this one, with its end time. If the
                        // activation found for it is neither active nor cooling down, no state is
                        // added for this skill.
                        if (activatedSkills.containsKey(skill.upgradeGroup)) {
                            val activeAlmostThisSkill = activatedSkills[skill.upgradeGroup] ?: skill
                            val sameActivation = database?.skillActivations()?.find {
                                heroState != null
                                        && it.playerHero == heroState.getStrength()
                                        && it.skill == activeAlmostThisSkill.id
                            }

                            if (sameActivation != null && sameActivation.activeUntil?.isInFuture() == true) {
                                sameActivation.activeUntil?.let {
                                    stateList.add(
                                        ActiveSomewhereElseSkill(
                                            activeAlmostThisSkill, it
                                        )
                                    )
                                }
                            } else if (sameActivation?.cooldownUntil?.isInFuture() == true) {
                                sameActivation.cooldownUntil?.let {
                                    stateList.add(
                                        CoolDownSomewhereElseSkill(
                                            activeAlmostThisSkill,
                                            it
                                        )
                                    )
                                }
                            }
                        } else {
                            stateList.add(
                                ActivatedLordSkill(
                                    skill,
                                    TimeUnit.SECONDS.toMillis(skillConfiguration.duration.toLong())
                                )
                            )
                        }
                    }
                }
                // An activation still running is shown with its `activeUntil`. One that has ended
                // but is still cooling down is shown with its `cooldownUntil`.
                activation.activeUntil?.isInFuture() == true -> {
                    activation.activeUntil?.let {
                        stateList.add(
                            ActiveLordSkill(
                                skill, it
                            )
                        )
                    }
                }
                activation.cooldownUntil?.isInFuture() == true -> {
                    activation.cooldownUntil?.let {
                        stateList.add(
                            CoolDownLordSkill(
                                skill, it
                            )
                        )
                    }
                }
                else -> {
                    // Reached when the dates fit no branch, for example when `activeUntil` is null
                    // while `cooldownUntil` has already passed.
                    Logger.tag("PlayerHeroUtils")
                        .warn(
                            "Skill " + skill + " and activation " + activation + " don't match"
                        )
                }
            }
        }.also {
            // `also` is called on the result of the safe-call chain and not through `?.`, so the
            // sort runs even when the hero or its configurations are null.
            stateList.sortWith(getDetailComparator())
        }

        return stateList
    }

    /**
     * Uses -1 as the player id when there is no player, and returns the first player-wide hero
     * modifier whose `type` is 7, or null.
     */
    fun getPlayerSpecialModifier(game: GameSession?, gameModel: GameModel?): Modifier? {
        val playerId = game?.player?.id ?: -1

        return getPlayerHeroModifiers(game, gameModel, playerId).find {
            it.type == 7
        }
    }

    /**
     * Gives the date that orders states in `pickPrimaryDetail`. Active states use their end time
     * and cooldown states their cooldown time. Every other state gives null.
     */
    private fun getDetailDateFor(state: LordSkillState): BkDeviceDate? {
        return when (state) {
            is ActiveLordSkill -> state.activeUntil
            is ActiveSomewhereElseSkill -> state.activeUntil
            is CoolDownLordSkill -> state.coolDownTime
            is CoolDownSomewhereElseSkill -> state.coolDownTime
            else -> null
        }
    }

    /**
     * Chooses the skill state to feature for a hero from the full list built by
     * `collectHeroDetails`. Active states take precedence over cooldown states.
     */
    @JvmStatic
    fun pickPrimaryDetail(
        gameModel: GameModel?,
        database: Database?,
        currentHero: Hero?,
        currentPlayerHero: HeroState?,
        habitatCollection: HabitatCollection?
    ): LordSkillState? {
        val details = collectHeroDetails(gameModel, database, currentHero, currentPlayerHero, habitatCollection)
        // The elvis binds after `sortedBy`. With two or more active states they are sorted by
        // date, earliest first; with zero or one the plain filtered list is used. For example,
        // active states ending in 5 and 20 minutes yield the 5-minute one.
        val activeDetails = details
            .filter { it is ActiveLordSkill || it is ActiveSomewhereElseSkill }
            .takeIf { it.size > 1 }
            ?.sortedBy { getDetailDateFor(it)?.time } ?: details
            .filter { it is ActiveLordSkill || it is ActiveSomewhereElseSkill }
        if (activeDetails.isNotEmpty()) {
            return activeDetails.first()
        }
        // Cooldown states are ordered the same way, by the earliest cooldown end.
        val cooldownDetails = details
            .filter { it is CoolDownLordSkill || it is CoolDownSomewhereElseSkill }
            .takeIf { it.size > 1 }
            ?.sortedBy { getDetailDateFor(it)?.time } ?: details
            .filter { it is CoolDownLordSkill || it is CoolDownSomewhereElseSkill }
        if (cooldownDetails.size >= 2) {
            return cooldownDetails.first()
        }
        return null
    }

    /**
     * Orders skills by localized name, falling back to the identifier when the name resource is
     * missing.
     */
    private fun getSkillComparator(): Comparator<Skill> {
        return Comparator { first, second ->
            compareSkillsByName(first, second)
        }
    }

    /**
     * Lists every configured skill as a `DisabledLordSkill` carrying its duration in milliseconds.
     * Unknown skill ids are skipped, and the list is sorted by name.
     */
    fun getSkillConfigDetails(gameModel: GameModel?, currentHero: Hero?): MutableList<LordSkillState> {
        val sortedList = mutableListOf<LordSkillState>()
        currentHero?.skillConfigurations?.forEach {
            val skill = gameModel?.skills?.findById(it.skill) ?: return@forEach
            sortedList.add(
                DisabledLordSkill(skill, TimeUnit.SECONDS.toMillis(it.duration.toLong()))
            )
        }
        sortedList.sortWith(getDetailComparator())
        return sortedList
    }

    /**
     * Orders skill states by the localized name of the skill each one holds.
     */
    private fun getDetailComparator(): Comparator<LordSkillState> {
        return Comparator { item1, item2 ->
            compareDetailsByName(item1, item2)
        }
    }

    /**
     * Resolves the hero's configured skill ids to definitions, dropping unknown ids, and sorts
     * them by name.
     */
    private fun getConfiguredSkills(gameModel: GameModel?, hero: Hero): MutableList<Skill> {
        val sortedList = mutableListOf<Skill>()

        hero.skillConfigurations.forEach {
            val skill = gameModel?.skills?.findById(it.skill) ?: return@forEach
            sortedList.add(skill)
        }

        sortedList.sortWith(getSkillComparator())
        return sortedList
    }


    /**
     * Builds the value rows for the configured and the unlocked skills of the hero.
     */
    fun getSkillValueRows(
        context: Context,
        data: Hero,
        gameModel: GameModel?,
        checkRequirements: Boolean = false
    ): List<ValueItem> = LinkedList<ValueItem>().apply {
        // Configured skills come first and unlocked talents after them, each group sorted
        // separately, so the rows are not one merged sorted list. A skill with no name gets empty
        // text.
        getConfiguredSkills(gameModel, data).forEach { skill ->
            createSkillValueItem(
                context,
                skill.getUpgradeGroupId(),
                skill.getName(context) ?: "",
                checkRequirements
            ).also { add(it) }
        }
        getUnlockedSkills(gameModel, data).forEach { skill ->
            createSkillValueItem(
                context,
                skill.getUpgradeGroupId(),
                skill.getName(context) ?: "",
                checkRequirements
            ).also { add(it) }
        }
    }

    /**
     * Tallies owned hero pieces by quality, keyed by the quality's `priority`. Pieces with no
     * definition or no quality known to `LordsQuality` are skipped.
     */
    fun getPiecesByType(
        pieces: List<BkServerPlayerHeroPieces>?,
        gameModel: GameModel?
    ) = SparseArray<QualityCount>().apply {
        pieces?.forEach { piece ->
            val heroPiece = gameModel?.heroPieces?.findById(piece.heroPiece) as HeroPiece?
            val pieceType = LordsQuality.findByName(heroPiece?.quality ?: "") ?: return@forEach
            // pieces that can be converted into another type are not counted
            if (heroPiece != null && !heroPiece.hasConvertsTo()) {
                // `put` on a `SparseArray` replaces any value already stored under the same
                // priority.
                put(pieceType.priority, QualityCount(pieceType, piece.amount))
            }
        }
    }

    /**
     * Indexes owned pieces that do not convert into another piece by their identifier, and returns
     * them in the key order of `PieceIdComparator`.
     */
    fun getPiecesByIdentifier(
        pieces: List<BkServerPlayerHeroPieces>?,
        gameModel: GameModel?
    ): Map<String, PieceRequirement> {
        val unsorted = mutableMapOf<String, PieceRequirement>()
        // create a map indexed by piece identifier
        pieces?.forEach { piece ->
            val pieceDetails = gameModel?.heroPieces?.findById(piece.heroPiece) as HeroPiece?
            // ignore item that can be converted into another type
            if (pieceDetails != null && !pieceDetails.hasConvertsTo()) {
                // A later entry with the same identifier replaces the earlier one.
                unsorted[pieceDetails.identifier ?: ""] = PieceRequirement(pieceDetails, piece.amount)
            }
        }
        // sort the keys
        return unsorted.toSortedMap(PieceIdComparator)
    }

    /**
     * Gathers the skills of heroes of `playerId` stationed at `habitatId` (`getSpeed()` equal to
     * it) whose date has passed. It adds skills from still-active activations and all unlocked
     * talents, without the modifier or area filter that `getPlayerHeroModifiers` applies.
     */
    fun getActiveHeroSkills(
        game: Session?,
        gameModel: GameModel?, habitatId: Int, playerId: Int
    ): SkillList {
        // The empty `SkillList` is also what is returned when heroes are disabled or the session
        // has no database.
        val skillSet = SkillList(0)
        if (!GameSession2.getInstance().defaultValues.featureHeroes) {
            return skillSet
        }
        game?.database?.heroStates()
            ?.filter { it.getStamina() == playerId && it.getSpeed() == habitatId && it.getDate()?.isInPast() == true }
            ?.forEach { heroState ->
                heroState.intValues?.forEach { activationId ->
                    val activation = game.database.skillActivations().find {
                        it.id == activationId && it.activeUntil?.isInFuture() == true
                    }
                    gameModel?.skills?.findById(activation?.skill ?: -1)
                        ?.let { skillSet.addObject(it) }
                }
                gameModel?.heroes?.getHero(heroState.getDefense())
                    ?.let { skillSet.addAllObjects(getUnlockedSkills(gameModel, it)) }
            }
        return skillSet
    }

    /**
     * Same hero and activation selection as `getActiveHeroSkills`, but returns the modifier ids of
     * those skills instead. Skills whose modifier is -1 are skipped, and the same id may appear
     * more than once.
     */
    @JvmStatic
    fun getModifierIds(
        game: Session?,
        gameModel: GameModel?, habitatId: Int, playerId: Int
    ): IntArray {
        if (!GameSession2.getInstance().defaultValues.featureHeroes) {
            return IntArray(0)
        }
        val modifiers = ArrayList<Int>(0)
        // The `let` after `find` is not a safe call, so a missing activation is looked up as skill
        // -1 and contributes only if that lookup returns a skill.
        game?.database?.heroStates()
            ?.filter { it.getStamina() == playerId && it.getSpeed() == habitatId && it.getDate()?.isInPast() == true }
            ?.forEach { heroState ->
                heroState.intValues?.forEach { activationId ->
                    game.database.skillActivations()
                        .find { it.id == activationId && it.activeUntil?.isInFuture() == true }
                        .let { activation ->
                            gameModel?.skills?.findById(activation?.skill ?: -1)
                        }?.takeIf {
                            it.modifier != -1
                        }?.let {
                            modifiers.add(it.modifier)
                        }
                }
                gameModel?.heroes?.getHero(heroState.getDefense())
                    ?.let { getUnlockedSkills(gameModel, it) }
                    ?.forEach { skill ->
                        skill.takeIf { it.modifier != -1 }
                            ?.modifier
                            ?.let { modifiers.add(it) }
                    }
            }
        return modifiers.toIntArray()
    }

    /**
     * Makes one skill row with the upgrade group id as icon. When `checkRequirements` is set, the
     * name is wrapped in the `StringIds.ng` format string; otherwise the raw name is shown.
     */
    private fun createSkillValueItem(
        context: Context,
        upgradeGroupId: Int,
        skillName: String,
        checkRequirements: Boolean
    ) = ValueItem().apply {
        setIcon2(upgradeGroupId)
        setText2(
            if (checkRequirements) {
                ResourceManager.getInstance().getFormattedStringFromContext(context, StringIds.ng, skillName)
            } else {
                skillName
            }
        )
    }

    /**
     * Picks the date to show for an activation, taken from its two dates and the hero state's
     * date.
     */
    @JvmStatic
    fun pickActivationDate(
        activation: BkServerPlayerHeroSkillActivation, currentPlayerHero: HeroState?
    ): BkDeviceDate? {
        val compareDates = CompareUtils.compareDates(activation.activeUntil, activation.cooldownUntil)
        // `activeUntil` is used only when `compareDates` returns 1 for it against `cooldownUntil`;
        // every other result, ties included, selects `cooldownUntil`.
        var detailDate = if (compareDates == 1) activation.activeUntil else activation.cooldownUntil

        // The hero state's date replaces the chosen date only when `compareDates` returns 1 for
        // that pair. A null hero state leaves the activation date in place.
        if (CompareUtils.compareDates(currentPlayerHero?.getDate(), detailDate) == 1) {
            // Player hero end date is later, use that
            detailDate = currentPlayerHero?.getDate()
        }
        return detailDate
    }

    /**
     * Compares two skill states by the localized name of their skills, using the identifier when
     * no name resource exists.
     */
    private fun compareDetailsByName(item1: LordSkillState, item2: LordSkillState): Int {
        val skillName1: String = ResourceManager.getInstance()
            .getStringOrFallback(item1.skill.nameResId, item1.skill.identifier)
        val skillName2: String = ResourceManager.getInstance()
            .getStringOrFallback(item2.skill.nameResId, item2.skill.identifier)

        return compareStringsByName(skillName1, skillName2)
    }

    /**
     * Compares two names numerically first. Text that does not parse counts as -1, so "9" sorts
     * before "10", and "Archer" (-1) sorts before "7". Only when the numbers are equal, for
     * example for two non-numeric names, does the string comparison decide.
     */
    private fun compareStringsByName(item1: String, item2: String): Int {
        var n = CompareUtils.compareInts(
            StringUtils.parseIntOr(item1, -1),
            StringUtils.parseIntOr(item2, -1)
        )
        if (n == 0) {
            n = CompareUtils.compareNullableStrings(item1, item2)
        }
        return n
    }

    /**
     * Same name-based ordering as `compareDetailsByName`, applied directly to skill definitions.
     */
    private fun compareSkillsByName(item1: Skill, item2: Skill): Int {
        val skillName1: String = ResourceManager.getInstance()
            .getStringOrFallback(item1.nameResId, item1.identifier)
        val skillName2: String = ResourceManager.getInstance()
            .getStringOrFallback(item2.nameResId, item2.identifier)
        return compareStringsByName(skillName1, skillName2)
    }

    /**
     * Returns the first state whose `getStrength()` equals `playerHeroId`, or null.
     */
    @JvmStatic
    fun findPlayerHeroById(playerHeroId: Int, playerHeroList: List<HeroState>): HeroState? {
        return playerHeroList.find { it.getStrength() == playerHeroId }
    }

    /**
     * Returns the hero state attached to an own habitat, together with its hero definition, only
     * when the state has a date and that date has passed. The paired hero is null when the
     * definition is unknown.
     */
    @JvmStatic
    fun findHeroForHabitat(gameModel: GameModel?, ownedHabitat: OwnedHabitat): Pair<HeroState, Hero?>? {
        val playerHeroProvider = ownedHabitat.heroProvider
        val playerHero = playerHeroProvider.get() as HeroState? ?: return null
        val endDate = playerHero.getDate() ?: return null

        if (endDate.isInPast()) {
            return playerHero to gameModel?.heroes?.getHero(playerHero.getDefense())
        }
        return null
    }

    /**
     * Collects the hero definition for each of the player's habitats that qualifies under
     * `findHeroForHabitat`. The `!!` throws if the habitat list holds a null entry.
     */
    @JvmStatic
    fun getHabitatHeroes(gameModel: GameModel?, currentPlayer: Player2): List<Hero> {
        val heroes = mutableListOf<Hero>()
        currentPlayer.habitats2.forEach { habitat ->
            val hero = findHeroForHabitat(gameModel, habitat!!)?.second
            hero?.let {
                heroes.add(it)
            }
        }
        return heroes
    }

    /**
     * True when any hero state of player `p` has a date that has already passed.
     */
    @JvmStatic
    fun hasHeroSlots(p: Player2?, database: Database?): Boolean {
        return database?.heroStates()?.any { player ->
            val isPlayer = player.getStamina() == p?.id
            val isActive = player.getDate() != null && player.getDate()!!.isInPast()
            isPlayer && isActive
        } ?: false
    }

    /**
     * True when the habitat's hero state has a date in the past. A habitat with no hero state, or
     * a state with no date, is not locked.
     */
    @JvmStatic
    fun isHabitatLocked(model: PublicHabitat?): Boolean {
        val playerHero = model?.heroProvider?.get() as HeroState? ?: return false
        val heroStateDate = playerHero.getDate()

        return heroStateDate?.isInPast() == true
    }

    /**
     * True when the habitat's hero state has a date still in the future.
     */
    @JvmStatic
    fun isHabitatRestricted(model: PublicHabitat?): Boolean {
        val playerHero = model?.heroProvider?.get() as HeroState? ?: return false
        val heroStateDate = playerHero.getDate()

        return heroStateDate?.isInFuture() == true
    }

    /**
     * Returns the string resource explaining why a hero cannot be used, or 0 when nothing applies.
     * Restricted is checked before locked, and both before the missing-slot case.
     */
    @JvmStatic
    fun getPlayerHeroStatusResId(player: Player2?, database: Database?, model: PublicHabitat?): Int {
        return when {
            isHabitatRestricted(model) -> StringIds.rs
            isHabitatLocked(model) -> StringIds.n
            !hasHeroSlots(player, database) -> StringIds.Oh
            else -> 0
        }
    }


    /**
     * Creates the upgrade model for [hero] with the required pieces, the build time, the skill rows
     * and the upgrade level compared with [currentHero] and [currentUpgrades].
     *
     * @return Model with complete hero info.
     */
    fun createBuildingData(
        context: Context,
        hero: Hero?,
        currentHero: Hero,
        pieces: List<Pieces>,
        currentUpgrades: HeroUpgradeList,
        game: GameModel?,
        isCurrentlyViewedHeroActive: Boolean = false
    ): HabitatBuilding? {
        // more than 0 different hero pieces need to be collected
        if (hero?.buildPieceDictionary == null || hero.buildPieceDictionary.size() <= 0) {
            return null
        }

        // Maps each piece's icon id to its required count as text, its name, and whether the
        // collected count reaches the required one. Pieces with no definition are left out, and a
        // later piece with the same icon id replaces the earlier one.
        val buildingInfo: MutableMap<Int, Triple<String, String, Boolean>> = HashMap()
        var convertsTo = false
        var levelRequirementsMet = false
        for (state in pieces) {
            val ownedPiece = state.piece
            if (ownedPiece != null) {
                convertsTo = ownedPiece.hasConvertsTo()

                // Each piece is flagged as met only when its own required count is collected.
                levelRequirementsMet = state.collectedPieces >= state.requiredPieces

                buildingInfo[ownedPiece.getIconId()] = Triple(
                    state.requiredPieces.toString(),
                    ownedPiece.getName() ?: "",
                    levelRequirementsMet
                )
            }
        }
        // The build duration is in seconds and is formatted from milliseconds, as for travel time.
        val time = DurationFormatter.format(TimeUnit.SECONDS.toMillis(hero.buildDuration.toLong()))
        // Only the first entry of `currentUpgrades` is used as the current upgrade status.
        val currentUpgradeStatus = currentUpgrades.firstOrNull() as HeroUpgrade?

        val unlockedZeroHero = currentHero.getHeroForUpgrade(currentUpgrades)

        // The first matching rule sets the level code. For example, a hero at level 5 against a
        // current hero at 3, an upgrade status at `level2` 4 and an upgrade hero at 6 gives 3. The
        // same case with the upgrade hero at 5 gives 2.
        val level = when {

            hero.level <= currentHero.level -> 0 // hero isn't better than the current hero
            convertsTo -> 0
            currentUpgradeStatus != null && hero.level <= currentUpgradeStatus.level2 -> {
                // new hero isn't better than the current upgrade
                1
            }
            // new hero is better than the current upgrade, but its level differs from the hero
            // of the current upgrades
            unlockedZeroHero != null && hero.level != unlockedZeroHero.level -> 3
            // new hero is better than the current upgrade (or there is no hero for the current upgrades)
            else -> 2
        }

        // create model with hero stats
        val model = HabitatBuilding(hero, buildingInfo, time)
        // The skill rows describe the current hero while it is the one being viewed as active, and
        // the candidate hero otherwise.
        model.upgrades = getSkillValueRows(
            context,
            if (isCurrentlyViewedHeroActive) currentHero else hero,
            game
        ).toMutableList()
        model.level = level

        return model
    }


    // The database keeps its hero states and skill activations in untyped lists.
    private fun Database.heroStates(): List<HeroState> = heroes.filterIsInstance<HeroState>()

    /**
     * Any element of the raw list that is not of the expected type is dropped, so callers see only
     * typed activations.
     */
    private fun Database.skillActivations(): List<BkServerPlayerHeroSkillActivation> =
        heroSkillActivations.filterIsInstance<BkServerPlayerHeroSkillActivation>()

    /**
     * One row for a travelling hero. `movingToDestinationUntil` orders the markers, with null
     * dates first, and `hero` is null when its definition is unknown.
     */
    data class HeroMarker(
        val title: DialogArgs,
        val movingToDestinationUntil: BkDeviceDate?, val hero: Hero?
    )

}
