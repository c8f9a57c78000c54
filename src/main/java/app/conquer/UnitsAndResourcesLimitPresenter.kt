/*
 * Loads, persists and validates limits per habitat type for units and storable resources on behalf
 * of a HabitatListView. showTransit must run first: it stores the player's habitats and the flags,
 * restores the last selected habitat type, then in the background collects hero skill unit ids,
 * builds the unit and resource lists with their limits, and finally rebuilds the view's sections.
 * Each limit is the value saved in the default preferences under a key made from the item id and
 * the habitat type id, falling back to the server's mass limit. showHabitatType recomputes limits
 * for another type, and validateLimits decides whether the screen may close.
 */
package app.conquer

import android.util.SparseIntArray
import app.errors.SchedulerProvider
import rxutil.DisposableUtils
import app.model.collections.UnitList
import com.dorrefen.bk.ext.PreferenceStore
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.habitat.HabitatCollection
import com.dorrefen.bk.model.habitat.PublicHabitat
import com.dorrefen.bk.model.server.GameResource
import com.dorrefen.bk.model.server.Unit
import com.dorrefen.bk.ui.main.background.AbstractBackgroundPresenter
import com.dorrefen.bk.util.collections.ArrayUtils
import com.dorrefen.bk.util.game.HabitatUtils
import com.dorrefen.bk.util.game.ResourceUtils
import game.modifiers.HeroSelections
import io.reactivex.disposables.CompositeDisposable
import java.util.HashMap

class UnitsAndResourcesLimitPresenter(
        schedulerProvider: SchedulerProvider
) : AbstractBackgroundPresenter<HabitatListView>(schedulerProvider), ConquerSelectionView {

    /**
     * Null until showTransit runs. While null, showHabitatType ignores menu selections and
     * preference keys use -1 as the type id.
     */
    private var habitatType: PublicHabitat.Type.PublicType? = null
    /**
     * All of the player's habitats, scanned for hero skills and used to filter units.
     */
    private var habitat: HabitatCollection? = null

    private var unitList: UnitList? = null
    private var resourceList: List<GameResource>? = null
    /**
     * Session token appended to the key under which the selected habitat type is remembered.
     */
    private var prefsKeySuffix: String? = null
    private var showResources = false
    private var isMassRecall = false

    /**
     * Maps each unit to a sparse array from habitat type id to limit; calculateUnitLimits only
     * ever fills the entry for the current type.
     */
    private val unitLimits = HashMap<Unit, SparseIntArray>()

    private val resourceLimits = HashMap<GameResource, SparseIntArray>()

    private val preferences: PreferenceStore = ResourceManager.getInstance().defaultPreferences

    private val gameProvider: GameSession2 = GameSession2.getInstance()

    /**
     * Unit factory ids from active hero skills across all habitats; consulted only when not mass
     * recalling.
     */
    private var skillIds = IntArray(0)

    private fun refreshAfterLoad() {
        updateView()
    }

    /**
     * Updates the in-memory array only when the resource already has one, then persists the value
     * for the current type; with no type set, the key ends in -1.
     */
    fun saveResourceLimit(resource: GameResource, value: Int) {
        (resourceLimits[resource] ?: SparseIntArray())
                .apply { habitatType?.let { put(it.id, value) } }

        preferences.edit().putInt(buildResourceKey(habitatType, resource.id), value).apply()
    }

    /**
     * Works like saveResourceLimit for units, using unitPrefKey so that loadUnitLimit reads the
     * stored value back.
     */
    fun saveUnitLimit(unit: Unit, value: Int) {
        (unitLimits[unit] ?: SparseIntArray())
                .apply { habitatType?.let { put(it.id, value) } }

        preferences.edit().putInt(unitPrefKey(unit.id), value).apply()
    }

    /**
     * Clearing first keeps repeated refreshes from stacking sections. The resource section needs
     * the server feature flag, the showResources argument and loaded data; the unit section needs
     * only loaded data. submit then displays whatever was added.
     */
    private fun updateView() {
        view?.clearSelection()

        if (gameProvider.getDefaultValues()
                        .featureResourceLimit && showResources && habitatType != null && resourceList != null) {
            view?.showHabitats(habitatType!!, resourceLimits, resourceList!!)
        }

        if (habitatType != null && unitList != null) {
            view?.showHabitatUnits(habitatType!!, unitLimits, unitList!!)
        }

        view?.submit()
    }

    /**
     * Only skills with a non-empty unitFactoryArray contribute, and their ids are appended across
     * every habitat. Null habitats yield an empty array, which still replaces any earlier ids.
     */
    private fun collectSkillIds(session: Session, habitats: HabitatCollection?) {
        var ids = IntArray(0)
        if (habitats != null) {
            for (habitat in habitats) {
                val habitatPublic = habitat as PublicHabitat
                val found = HeroSelections.getActiveHeroSkills(session, gameProvider.gameState, habitatPublic.id2, habitatPublic.currentPlayer.id)
                val unitSkills = found.filter { skill -> !ArrayUtils.isEmpty(skill.unitFactoryArray) }
                unitSkills.forEach {
                    ids = ArrayUtils.concatAll(ids, it.unitFactoryArray)
                }
            }
        }

        skillIds = ids
    }

    private fun refreshLimits() {
        calculateLimits()
    }

    private fun refreshAfterChange() {
        updateView()
    }

    /**
     * Units first, then resources; both read the current habitatType and replace the map entries
     * for the items present.
     */
    private fun calculateLimits() {
        calculateUnitLimits()
        calculateResourceLimits()
    }

    /**
     * Each storable resource gets a fresh array holding only the current type's limit: the saved
     * preference, or else the server's mass exchange limit. Nothing changes until both the list
     * and the type are set.
     */
    private fun calculateResourceLimits() {
        val defaults = gameProvider.getDefaultValues()

        val tmpResources = resourceList
        val tmpType = habitatType
        if (tmpResources != null && tmpType != null) {
            for (resource in tmpResources) {
                val serverMax = defaults.getMassExchangeLimit(tmpType, resource)
                val value = preferences.getInt(buildResourceKey(tmpType, resource.id), serverMax)
                val sparseMap = SparseIntArray(PublicHabitat.Type.PublicType.values().size)
                sparseMap.put(tmpType.id, value)
                resourceLimits[resource] = sparseMap
            }
        }
    }

    /**
     * Only list entries that are Unit instances get a limit: the saved one, or else the server's
     * mass recruitment limit.
     */
    private fun calculateUnitLimits() {
        val defaults = gameProvider.getDefaultValues()

        val tmpUnits = unitList
        val tmpType = habitatType
        if (tmpUnits != null && tmpType != null) {
            for (unit in tmpUnits.filterIsInstance<Unit>()) {
                val serverMax = defaults.getMassRecruitmentLimit(tmpType, unit)
                val value = preferences.getInt(unitPrefKey(unit.id), serverMax)
                val sparseArray = SparseIntArray(PublicHabitat.Type.PublicType.values().size)
                sparseArray.put(tmpType.id, value)
                unitLimits[unit] = sparseArray
            }
        }
    }

    /**
     * Same layout that loadUnitLimit builds; for example, unit id 7 with type id 2 gives
     * units_limit_id_7_for_habitat_type_id_2.
     */
    private fun unitPrefKey(id: Int): String {
        return PREF_UNITS_LIMIT_ID + id + "_for_habitat_type_id_" + (habitatType?.id ?: -1)
    }


    /**
     * For mass recall, the list holds units present in the habitats. Otherwise units are filtered
     * by buildings and the hero skill ids, so collectSkillIds must run first.
     */
    private fun loadUnits(): UnitList {
        val filter = gameProvider.gameState.units

        return if (isMassRecall) {
            filter.filterByHabitatUnits(habitat)
        } else {
            filter.filterByBuildingsAndIds(habitat, skillIds)
        }
    }

    /**
     * Runs as the background task started by showTransit. The order matters because loadUnits
     * reads skillIds.
     */
    private fun loadData(bkSession: Session) {
        collectSkillIds(bkSession, this.habitat)

        unitList = loadUnits()
        calculateUnitLimits()

        resourceList = ResourceUtils.getStorableResources(gameProvider.gameState) as List<GameResource>
        calculateResourceLimits()
    }

    /**
     * Does nothing before showTransit has set a type, or when the type is unchanged. Otherwise the
     * choice is saved under the token-specific key so the next showTransit restores it, and limits
     * are recomputed before the view is rebuilt.
     */
    override fun showHabitatType(habitatType: PublicHabitat.Type.PublicType) {
        if (this.habitatType != null && this.habitatType != habitatType) {
            this.habitatType = habitatType
            ResourceManager.getInstance().defaultPreferences.edit()
                    .putInt(KEY_SELECTED_UNIT_LIMIT_HABITAT_TYPE + prefsKeySuffix, habitatType.id).apply()

            executeInBackgroundWithProgress(
                    { refreshLimits() },
                    { refreshAfterChange() })
        }
    }

    /**
     * A habitat type counts as empty when every resource array holds an explicit zero for it; an
     * array with no entry for that type does not count. For example, three resources at 0, 0 and 0
     * give a count of 3, equal to the map size, so hideContent runs; 0, 0 and 500 give 2, so the
     * check passes. With no resource limits at all, count 0 equals size 0, so the first available
     * type already marks the screen empty. Once set, the flag stays set.
     */
    override fun validateLimits() {
        // set when every resource limit of some habitat type is zero
        var hasNoResources = false

        for (type in PublicHabitat.Type.PublicType.getAvailableTypes() as List<PublicHabitat.Type.PublicType>) {
            var valuesMissingCount = 0
            for (resourceLimit in resourceLimits.values) {
                val value = resourceLimit.indexOfKey(type.id)
                if (value < 0 || resourceLimit.get(type.id) != 0) continue
                valuesMissingCount++
            }
            if (!hasNoResources && valuesMissingCount != resourceLimits.size) continue
            hasNoResources = true
        }
        // hideContent keeps the screen open with a message; refresh lets the fragment finish.
        if (hasNoResources) view?.hideContent() else view?.refresh()
    }

    override fun showTransit(bkSession: Session,
                             typesHolder: HabitatUtils.HabitatTypeFlags,
                             uniquePrefsKey: String,
                             showResources: Boolean,
                             isMassRecall: Boolean) {
        habitat = bkSession.player.habitats2
        this.showResources = showResources
        this.isMassRecall = isMassRecall
        prefsKeySuffix = uniquePrefsKey

        // -1 is returned when nothing was saved for this token.
        val savedType = ResourceManager.getInstance().defaultPreferences.getInt(KEY_SELECTED_UNIT_LIMIT_HABITAT_TYPE + uniquePrefsKey, -1)

        // the saved type is only used when it is available, otherwise the default one is taken
        val type: PublicHabitat.Type.PublicType = when {
            typesHolder.castle && savedType == PublicHabitat.Type.PublicType.CASTLE.id -> PublicHabitat.Type.PublicType.CASTLE
            typesHolder.fortress && savedType == PublicHabitat.Type.PublicType.FORTRESS.id -> PublicHabitat.Type.PublicType.FORTRESS
            typesHolder.city && savedType == PublicHabitat.Type.PublicType.CITY.id -> PublicHabitat.Type.PublicType.CITY
            typesHolder.metropolis && savedType == PublicHabitat.Type.PublicType.METROPOLIS.id -> PublicHabitat.Type.PublicType.METROPOLIS
            else -> typesHolder.type
        }

        this.habitatType = type

        // Previous subscriptions are disposed, so a load started by an earlier call no longer
        // delivers its result.
        DisposableUtils.dispose(disposables)
        disposables = CompositeDisposable()

        // loadData runs with a progress indicator; refreshAfterLoad then rebuilds the view's
        // sections.
        executeInBackgroundWithProgress(
                { loadData(bkSession) },
                { refreshAfterLoad() })
    }

    /**
     * Only stores the value; the view is not rebuilt after an edit.
     */
    override fun showUnitSelection(unit: Unit, value: Int) {
        saveUnitLimit(unit, value)
    }

    override fun showResourceSelection(resource: GameResource, value: Int) {
        saveResourceLimit(resource, value)
    }

    companion object {

        private const val PREF_UNITS_LIMIT_ID = "units_limit_id_"

        private const val PREF_RESOURCES_LIMIT_ID = "resources_limit_id_"

        private const val SEPARATOR = "_for_habitat_type_id_"

        private const val KEY_SELECTED_UNIT_LIMIT_HABITAT_TYPE = "KEY_SELECTED_UNIT_LIMIT_HABITAT_TYPE_"

        /**
         * With a null type the key ends in -1; for example, resource id 5 with type id 1 gives
         * resources_limit_id_5_for_habitat_type_id_1.
         */
        private fun buildResourceKey(type: PublicHabitat.Type.PublicType?, id: Int): String {
            return PREF_RESOURCES_LIMIT_ID + id + SEPARATOR + (type?.id ?: -1)
        }

        @JvmStatic
        fun loadResourceLimits(habitatType: PublicHabitat.Type.PublicType): SparseIntArray {
            val map = SparseIntArray(PublicHabitat.Type.PublicType.values().size)

            val gameSession = GameSession2.getInstance()

            val resourceList = ResourceUtils.getTradableResources(gameSession.gameState) as List<GameResource>

            for (resource in resourceList) {
                val serverLimit = gameSession.getDefaultValues().getMassExchangeLimit(habitatType, resource)
                val value = ResourceManager.getInstance().defaultPreferences.getInt(
                        buildResourceKey(habitatType, resource.id), serverLimit)
                map.put(resource.id, value)
            }

            return map
        }

        @JvmStatic
        fun loadUnitLimit(unit: Unit, habitatType: PublicHabitat.Type.PublicType): Int {
            val serverLimit = GameSession2.getInstance().getDefaultValues().getMassRecruitmentLimit(habitatType, unit)
            val key = PREF_UNITS_LIMIT_ID + unit.id + SEPARATOR + habitatType.id

            return ResourceManager.getInstance().defaultPreferences.getInt(key, serverLimit)
        }
    }
}
