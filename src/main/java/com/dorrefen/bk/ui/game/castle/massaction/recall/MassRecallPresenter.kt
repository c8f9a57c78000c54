package com.dorrefen.bk.ui.game.castle.massaction.recall

import android.util.SparseArray
import android.util.SparseIntArray
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.HeroState
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.habitat.HabitatSorter
import com.dorrefen.bk.model.habitat.HabitatUnitList
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.habitat.PublicHabitat
import com.dorrefen.bk.model.server.BkServerResponse
import com.dorrefen.bk.model.server.Hero
import com.dorrefen.bk.model.server.Unit
import com.dorrefen.bk.ui.main.heroes.selection.HeroInteractor
import com.dorrefen.bk.ui.main.heroes.selection.HeroRequestSender
import com.dorrefen.bk.view.BkValuesView
import game.modifiers.HeroSelections
import massaction2.BaseMassActionPresenter
import app.errors.SchedulerProvider
import game.text.TextFormats

/**
 * Presenter for mass recall with three branches chosen by recallMode. Mode 2 handles heroes and
 * mostly defers to the base presenter. The other modes build per-habitat unit totals, list the
 * habitats that have recallable units, and send a recall for the selected unit ids.
 */
class MassRecallPresenter(
    schedulerProvider: SchedulerProvider,
    private val heroInteractor: HeroInteractor = HeroRequestSender()
) : BaseMassActionPresenter(schedulerProvider), RecallPresenterContract {

    // MARK: - Fields
    
    private val service: RecallService = RecallServiceImpl()

    // Unit counts per habitat: habitatId → (unit → count)
    private val habitatUnitCounts =
        SparseArray<MutableMap<Unit?, Int>>()

    // Unit selection state (unit recall modes)
    private var selectedUnit: Unit? = null
    /**
     * Holds a unit id, or -5 for all units, or -1 when there are no units. It is read from and
     * written to preferences under selectedUnitKey().
     */
    private var selectedUnitId: Int = 0
    /**
     * Sum of the counted units over the selected habitats. It is recomputed in
     * recalculateSelectedCount and reset to 0 whenever the unit or the session changes.
     */
    private var selectedUnitCount: Int = 0

    // Habitats listed in the unit recall modes
    private var habitats2: List<PublicHabitat> = ArrayList()

    // Hero-specific state (mode 2)
    private var heroValues: ArrayList<BkValuesView.ValueItem> =
        ArrayList()
    /**
     * Maps a habitat id to the value of hero.getStrength() stored in onHabitatBound.
     * buildSelectionMap later uses these values as map keys.
     */
    private var heroAmounts = SparseIntArray()

    // MARK: - Private Helpers

    private fun unitById(id: Int): Unit? = units?.findById(id) as Unit?

    /** The habitats listed in hero mode (after search and sorting). */
    private fun getAvailableHabitats(): MutableList<PublicHabitat> = ArrayList(copyAvailableHabitats())

    /** The listed habitats that can be checked. */
    private fun getCheckableHabitats(): MutableList<PublicHabitat> =
        enabledHabitats.let { ids -> copyAvailableHabitats().filter { ids.contains(it.id2) }.toMutableList<PublicHabitat>() }

    /**
     * Rebuilds habitatUnitCounts from scratch. Each stationed habitat gets its own totals map. In
     * modes other than 0, groups whose target habitat lies outside the collection are summed under
     * that target habitat's id instead.
     */
    private fun rebuildUnitCounts() {
        habitatUnitCounts.clear()
        val addHabitats = HashMap<Int, MutableMap<Unit?, Int>>()
        // The counts are cleared before this return. With no habitats, rebuildLists therefore
        // finds nothing to list.
        val stationedFiltered = habitats ?: return

        for (stationedHabitat in stationedFiltered) {
            val unitCounts = HashMap<Unit?, Int>()

            var units: HabitatUnitList? = null
            if (recallMode == 0) {
                // Mode 0: units taken from the habitat's local units
                units = stationedHabitat.getRemoteUnitGroups()?.filterNotTypeTwo(
                    stationedHabitat.getId2(), true
                )
            } else {
                // Other modes: the player's unit groups at this habitat
                units = stationedHabitat.getLocalUnitGroups().filterOthers(
                    stationedHabitat.getId2(), playerId
                )
                // These groups come from getRemoteUnitGroups filtered by filterUnknown. The value
                // is null when the habitat has none.
                val localUnitGroups = stationedHabitat.getRemoteUnitGroups()?.filterUnknown(stationedFiltered)

                if (localUnitGroups != null) {
                    for (i in 0 until localUnitGroups.size()) {
                        // Units at habitats outside the collection are counted under those habitats
                        val hid2 = localUnitGroups[i].getTargetHabitat().getId2()
                        if (!stationedFiltered.hasHabitatId(hid2)) {
                            val unitIds = localUnitGroups[i].getUnitIds()
                            for (uid in unitIds) {
                                // Each outside target habitat gets its map on first use. The map
                                // is shared across all stationed habitats in this pass.
                                if (!addHabitats.keys.contains(hid2)) {
                                    addHabitats[hid2] = HashMap()
                                }
                                val unitAmount = localUnitGroups[i].getUnitAmounts()[uid]
                                var currentAmount = unitAmount
                                val currentUnitMap = addHabitats[hid2]
                                if (currentUnitMap != null) {
                                    // Amounts add up per target habitat. For example, two groups
                                    // each sending 5 of one unit to habitat 7 leave 10 under
                                    // habitat 7. Ids with no matching unit all share the null key.
                                    if (currentUnitMap.containsKey(unitById(uid))) {
                                        currentAmount += (currentUnitMap[unitById(uid)] ?: 0)
                                    }
                                }
                                currentUnitMap?.put(unitById(uid), currentAmount)
                            }
                        }
                    }
                }
            }

            if (units != null) {
                for (i in 0 until units.size()) {
                    val habitatUnitGroup = units[i]
                    for (unitId in habitatUnitGroup.getUnitIds()) {
                        val unit = unitById(unitId)
                        val unitAmount = habitatUnitGroup.getUnitAmounts()[unitId]
                        // Amounts from several groups of the same unit are summed. For example, 3
                        // and 4 give 7.
                        val currentValue = if (unitCounts.containsKey(unit)) unitCounts[unit]!! else 0
                        unitCounts[unit] = currentValue + unitAmount
                    }
                }
            }
            // An entry is stored even when the map is empty. fillHabitatValues and addUnitRows
            // skip such empty maps.
            habitatUnitCounts.put(stationedHabitat.getId2(), unitCounts)

            // These keys are ids outside the collection, so they never replace a stationed
            // habitat's entry. Each pass re-puts the same shared maps, so the last pass carries
            // the final totals.
            for (habId in addHabitats.keys) {
                habitatUnitCounts.put(habId, addHabitats[habId])
            }
        }
    }

    /**
     * With no unit selected, any positive count qualifies. Otherwise only a positive count of the
     * selected unit does. The habitat is expected to have an entry in habitatUnitCounts.
     */
    private fun hasRecallableUnits(habitat: PublicHabitat): Boolean {
        val unitCounts = habitatUnitCounts[habitat.getId2()]
        return if (selectedUnit == null) {
            unitCounts.entries.any { it.value > 0 }
        } else {
            unitCounts.containsKey(selectedUnit) && (unitCounts[selectedUnit] ?: 0) > 0
        }
    }

    /**
     * Adds up counts only for habitats whose id is selected. Example: selected A {X:3, Y:2} and B
     * {X:4} give 9 with no unit selected and 7 with X selected.
     */
    private fun recalculateSelectedCount() {
        selectedUnitCount =
            if (selectedUnit == null) {
                var total = 0
                for (i in 0 until habitatUnitCounts.size()) {
                    if (selectedHabitatIds.contains(habitatUnitCounts.keyAt(i))) {
                        val unitCounts = habitatUnitCounts.get(habitatUnitCounts.keyAt(i))
                        for (entry in unitCounts.entries) {
                            total += entry.value
                        }
                    }
                }
                total
            } else {
                var total = 0
                for (i in 0 until habitatUnitCounts.size()) {
                    if (selectedHabitatIds.contains(habitatUnitCounts.keyAt(i))) {
                        val unitCounts = habitatUnitCounts.get(habitatUnitCounts.keyAt(i))
                        if (unitCounts.containsKey(selectedUnit)) {
                            total += (unitCounts[selectedUnit] ?: 0)
                        }
                    }
                }
                total
            }
    }

    /**
     * Turns a habitat's unit totals into value rows for the resources section. Entries with a null
     * unit are skipped. A missing or empty map stores no row at all.
     */
    private fun fillHabitatValues(habitat: PublicHabitat) {
        val unitCounts = habitatUnitCounts.get(habitat.getId2())
        if (unitCounts != null && unitCounts.isNotEmpty()) {
            val units = ArrayList<BkValuesView.ValueItem>()
            for (entry in unitCounts.entries) {
                val unit = entry.key
                val amount = entry.value
                if (unit != null) {
                    val valueItem = BkValuesView.ValueItem()
                        .setIcon2(unit.iconRes)
                        .setText2(
                            TextFormats.formatCompactNumber(
                                amount.toLong(),
                                1000
                            )
                        )
                    units.add(valueItem)
                }
            }
            unitRows.put(habitat.getId2(), units)
        }
    }

    /**
     * Maps the hero of each selected habitat (heroAmounts holds its player hero id) to -1, no
     * destination.
     */
    private fun buildSelectionMap(): MutableMap<Int, Int> {
        val selection = HashMap<Int, Int>()
        for (i in 0 until heroAmounts.size()) {
            val key = heroAmounts.keyAt(i)
            val value = heroAmounts.valueAt(i)
            if (selectedHabitatIds.contains(key)) {
                // The keys are heroAmounts values, so two selected habitats with equal values
                // produce a single entry.
                selection[value] = -1
            }
        }
        return selection
    }

    /**
     * Hero mode clears the sections, adds the lords list and overview, and then submits.
     * Recall-all stays disabled here. The player's habitat count falls back to 0 when there is no
     * player.
     */
    private fun updateHeroRecallView() {
        (view as? RecallView)?.clearSections()

        if (view != null) {
            (view as? RecallView)?.addLordsSection(
                getAvailableHabitats(), getCheckableHabitats(),
                selectedHabitatIds, flaggedIds,
                game?.player?.habitats?.size() ?: 0
            )
        }
        if (view != null) {
            (view as? RecallView)?.addLordsOverviewSection(
                getAvailableHabitats(), heroValues, selectedHabitatIds
            )
        }

        (view as? RecallView)?.submitSections()
        (view as? RecallView)?.setRecallAllEnabled(false)
        updateTabState()
    }

    /**
     * Unit modes list habitats2 with their unit rows and enable recall-all. Mass action is enabled
     * only when the settings state, the same key that recallMode reads, is 0.
     */
    private fun updateUnitRecallView() {
        if (view != null) {
            (view as? RecallView)?.clearSections()
            (view as? RecallView)?.addHabitatSection(
                habitats2, selectedHabitatIds,
                selectedUnit, selectedUnitCount, flaggedIds
            )
            (view as? RecallView)?.addResourcesSection(
                habitats2, selectedHabitatIds, resourceRows, unitRows
            )
            (view as? RecallView)?.submitSections()
            (view as? RecallView)?.setRecallAllEnabled(true)
            updateTabState()

            (view as? RecallView)?.setMassActionEnabled(
                preferences?.getInt(settingsStateKey(), 0) == 0
            )
        }
    }

    // MARK: - Overrides

    override fun onRefresh() = reloadData()
    /**
     * Only the selection is cleared; nothing is refreshed here.
     */
    override fun onReset() { selectedHabitatIds.clear() }

    /**
     * updateHabitatSelected sets the dirty flag only on a real change. refresh then redraws.
     */
    override fun onHabitatToggled(habitat: PublicHabitat, enabled: Boolean) {
        updateHabitatSelected(habitat, enabled)
        refresh()
    }

    /**
     * Outside hero mode, every listed habitat of the given public type is toggled in the
     * background. The comparison is by reference (===). refresh runs once the loop finishes.
     */
    override fun selectPublicType(habitatType: PublicHabitat.Type.PublicType, selected: Boolean) {
        if (recallMode == 2) {
            super.selectPublicType(habitatType, selected)
        } else {
            executeInBackgroundWithProgress(
                {
                    for (item in habitats2) {
                        if (item.getType().publicType === habitatType) {
                            updateHabitatSelected(item, selected)
                        }
                    }
                },
                { onTypeSelectionDone() }
            )
        }
    }

    /**
     * With no filter, or with filter logic 4, the current order is kept.
     */
    override fun sortHabitats() {
        val filter = sortingFilter ?: return
        if (filter.logic == 4) return

        val result = ArrayList<PublicHabitat>(habitats2.size)
        // This branch follows the order of the owned habitats and keeps only habitats2 entries
        // that match one. Example: owned [B, A] and listed [A, B, C] give [B, A]. If habitats is
        // null, the list ends empty.
        if (recallMode == 0 && sortingLogic == -1) {
            val sorted = habitats?.getHabitats(true)
            sorted?.forEach { ownedHabitat ->
                for (stationed in habitats2) {
                    if (stationed.getId2() == ownedHabitat.getId2()) {
                        result.add(stationed)
                    }
                }
            }
        } else {
            result.addAll(habitats2)
            // Other cases sort a copy of habitats2 with the comparator built from the filter.
            result.sortWith(HabitatSorter.createBasicComparator(filter))
        }
        habitats2 = result
    }

    override fun restoreSelection() {
        // Requires preferences to be set. The default is -5 when units exist and are non-empty,
        // and -1 when units is null or empty.
        val prefs = preferences!!
        // -5 stands for all units
        selectedUnitId = prefs.getInt(
            selectedUnitKey(),
            if (units != null && !units!!.isEmpty()) -5
            else -1
        )
        super.restoreSelection()
    }

    override fun persistSelection() {
        preferences?.edit()
            ?.putInt(selectedUnitKey(), selectedUnitId)
            ?.apply()
        super.persistSelection()
    }

    /**
     * Hero mode does not rebuild the unit counts, so habitatUnitCounts keeps its earlier contents.
     */
    override fun reloadData() {
        if (recallMode != 2) {
            rebuildUnitCounts()
        }
        super.reloadData()
    }

    /**
     * The base view update runs first, then the mode-specific sections are drawn.
     */
    override fun updateView() {
        super.updateView()
        if (recallMode == 2) {
            updateHeroRecallView()
        } else {
            updateUnitRecallView()
        }
    }

    /**
     * The selected count is refreshed each time a load begins, so the confirmation label reflects
     * the current selection.
     */
    override fun onLoadStarted() {
        super.onLoadStarted()
        recalculateSelectedCount()
    }

    override fun selectUnit(identifier: Int) {
        // Picking the already selected id does nothing.
        if (selectedUnitId != identifier) {
            // Picking -1 with units present maps to -5; with an empty unit list it stays -1.
            val noUnits = units != null && units!!.isEmpty()
            selectedUnitId = if (identifier == -1) {
                if (noUnits) -1 else -5
            } else {
                identifier
            }
            // When this lookup yields null, hasRecallableUnits and recalculateSelectedCount count
            // every unit.
            selectedUnit = unitById(selectedUnitId)
            selectedUnitCount = 0
            persistSelection()
            // Persisting before the reload means the rebuilt lists and counts use the new unit.
            reloadData()
        }
    }

    /**
     * Hero mode confirms by number of selected habitats. Unit modes confirm by the summed unit
     * count.
     */
    override fun updateCountLabel() {
        if (recallMode == 2) {
            (view as? RecallView)?.showRecallConfirmation(selectedHabitatIds.size)
        } else {
            (view as? RecallView)?.showRecallAllConfirmation(selectedUnitCount)
        }
    }

    override fun updateTabState() {
        if (recallMode == 2) {
            super.updateTabState()
        } else if (view != null) {
            // Only selections among the listed habitats enable the hero tab. Selected ids that are
            // not in habitats2 are ignored.
            val selected = habitats2.any { selectedHabitatIds.contains(it.getId2()) }
            (view as? RecallView)?.setTabEnabled(TAB_HERO, selected)
        }
    }

    override fun rebuildLists() {
        if (recallMode == 2) {
            // These are reset so that hero icons and values from an earlier build do not carry
            // over.
            heroValues = ArrayList()
            heroAmounts.clear()
            super.rebuildLists()
        } else {
            // The unit-mode list is rebuilt from the keys of habitatUnitCounts in ascending id
            // order. A habitat is kept only if worldContext resolves it and it still has
            // recallable units.
            val newH2 = ArrayList<PublicHabitat>()
            flaggedIds.clear()
            availableIds.clear()
            resourceRows.clear()
            unitRows.clear()

            for (i in 0 until habitatUnitCounts.size()) {
                val habitat = worldContext?.getPublicHabitat(habitatUnitCounts.keyAt(i))
                if (habitat != null && hasRecallableUnits(habitat)) {
                    newH2.add(habitat)
                    availableIds.add(habitat.getId2())
                    // flaggedIds collects the public type of each listed habitat rather than its
                    // id.
                    flaggedIds.add(habitat.getPublicType())
                    fillHabitatValues(habitat)
                }
            }
            habitats2 = newH2
        }
    }

    /**
     * The order matters: units are filtered against habitats after base setup, and
     * restoreSelection needs preferences. updateSelectedUnit then normalizes the restored id.
     */
    override fun initialize(game: Session, gameSession: GameSession2, keySuffix: String, compact: Boolean) {
        super.initialize(game, gameSession, keySuffix, compact)
        units = gameData?.units?.filterByHabitatUnits(habitats)
        selectedUnitCount = 0
        restoreSelection()
        updateSelectedUnit()
    }

    override fun submitSettings() {
        if (listener != null) {
            // On success the data is reloaded. Errors go to the view through onRecallError.
            heroInteractor.batchAssignHeroes(
                listener!!, buildSelectionMap(), { reloadData() },
                { error -> onRecallError(error as Throwable) }
            )
        }
    }

    /**
     * Resource rows are built only in the unit modes.
     */
    override fun addResourceRows(habitat: OwnedHabitat) {
        if (recallMode != 2) {
            super.addResourceRows(habitat)
        }
    }

    /**
     * Builds the same value rows as fillHabitatValues, keyed by an owned habitat's id.
     */
    override fun addUnitRows(habitat: OwnedHabitat) {
        val unitCounts = habitatUnitCounts.get(habitat.getId2())
        if (unitCounts != null && unitCounts.isNotEmpty()) {
            val units = ArrayList<BkValuesView.ValueItem>()
            for (entry in unitCounts.entries) {
                val unit = entry.key
                val amount = entry.value
                if (unit != null) {
                    val valueItem = BkValuesView.ValueItem()
                        .setIcon2(unit.iconRes)
                        .setText2(
                            TextFormats.formatCompactNumber(
                                amount.toLong(),
                                1000
                            )
                        )
                    units.add(valueItem)
                }
            }
            unitRows.put(habitat.getId2(), units)
        }
    }
    
    override fun onHabitatBound(habitat: OwnedHabitat) {
        if (recallMode == 2) {
            // A pair is stored only in hero mode. Both the hero state and the Hero must be present
            // before an icon is added and a value is stored.
            val heroData = HeroSelections.findHeroForHabitat(gameData, habitat)
            if (heroData != null) {
                val hero = heroData.first as HeroState
                val modifier = heroData.second as Hero?
                if (modifier != null) {
                    heroValues.add(
                        BkValuesView.ValueItem().setIcon2(modifier.getIconId())
                    )
                    heroAmounts.put(habitat.getId2(), hero.getStrength())
                }
            }
        }
    }

    override fun onSelectedUnitChanged() {
        persistSelection()
        (view as? RecallView)?.showUnitRecallDialog(selectedUnitId)
    }

    /**
     * Hero mode keeps habitats that have a hero. The other modes keep habitats with recallable
     * units.
     */
    override fun matchesFilter(habitat: OwnedHabitat): Boolean {
        return if (recallMode == 2) {
            HeroSelections.findHeroForHabitat(gameData, habitat) != null
        } else {
            hasRecallableUnits(habitat)
        }
    }

    override fun sendRecall() {
        if (listener != null) {
            val unitIds = HashSet<Int>()
            // -5 expands to every id in units; for example, units with ids 3 and 8 give {3, 8}.
            // Any other value is sent as a single id. The set removes duplicates.
            if (selectedUnitId == -5) {
                if (units != null) {
                    for (item in units!!) {
                        unitIds.add((item as Unit).id)
                    }
                }
            } else {
                unitIds.add(selectedUnitId)
            }

            // Mode 0 uses recallUnits. Every other mode that reaches this point uses
            // recallUnitsFromHabitats.
            if (recallMode == 0) {
                service.recallUnits(
                    listener!!,
                    selectedHabitatIds.toIntArray(),
                    unitIds.toIntArray()
                ) { serverResponse -> onSingleRecallDone(serverResponse) }
            } else {
                service.recallUnitsFromHabitats(
                    listener!!,
                    selectedHabitatIds.toIntArray(),
                    unitIds.toIntArray()
                ) { serverResponse -> onGroupRecallDone(serverResponse) }
            }
        }
    }

    // MARK: - Callbacks

    private fun onSingleRecallDone(serverResponse: Any?) = publishSelection()
    /**
     * Both completion callbacks ignore the response and only publish the selection.
     */
    private fun onGroupRecallDone(serverResponse: Any?) = publishSelection()
    private fun onRecallError(error: Throwable) { (view as? RecallView)?.onError(error) }
    private fun onTypeSelectionDone() = refresh()

    // MARK: - Private Helpers

    private fun updateSelectedUnit() {
        // When no unit matches the stored id, the id becomes -5 (all units). The normalized value
        // is then persisted.
        selectedUnit = unitById(selectedUnitId)
        selectedUnitId = selectedUnit?.id ?: -5
        persistSelection()
    }

    private fun updateHabitatSelected(habitat: PublicHabitat, selected: Boolean) {
        val current = selectedHabitatIds.contains(habitat.getId2())
        // A repeat of the current state leaves both the set and the dirty flag untouched.
        if (selected != current) {
            dirty.set(true)
            if (selected) selectedHabitatIds.add(habitat.getId2())
            else selectedHabitatIds.remove(habitat.getId2())
        }
    }

    /**
     * keySuffix is a prefix here but a suffix in selectedUnitKey.
     */
    private fun settingsStateKey() = "${keySuffix}RECALL_UNITS_SETTINGS_STATE"
    private fun selectedUnitKey() = "RECALL_UNITS_MA_SELECTED_UNIT$keySuffix"

    /**
     * The mode is read from preferences on every access and is 0 when preferences is null.
     * Changing that setting switches the branches taken by every method.
     */
    private val recallMode: Int
        get() = preferences?.getInt(settingsStateKey(), 0) ?: 0

    companion object {
        /**
         * This tab index is passed to setTabEnabled in the unit modes.
         */
        private const val TAB_HERO = 2
    }
}
