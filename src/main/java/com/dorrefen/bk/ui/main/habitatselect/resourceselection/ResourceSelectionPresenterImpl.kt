/*
 * Holds the resource selection state for the picker: the ids stored by HabitatSorter, the ids the
 * user has checked, and a map from each offered resource to its checked state. setServerInfo must
 * run first, because it loads the stored ids and builds the map. setResource toggles one entry.
 * close saves a non-empty selection and tells the view whether it changed.
 */
package com.dorrefen.bk.ui.main.habitatselect.resourceselection

import mvp.MvpView
import app.model.collections.GameModel
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.habitat.HabitatSorter
import com.dorrefen.bk.model.server.GameResource
import com.dorrefen.bk.util.collections.ArrayUtils
import java.util.LinkedHashMap

class ResourceSelectionPresenterImpl : ResourceSelectionView {

    private var view: ResourceListView? = null

    /**
     * Snapshot taken in setServerInfo. setResource replaces selectedResourceIds with a new array,
     * so this one stays as loaded and can be compared in close.
     */
    private var originalResourceIds = IntArray(0)
    private var selectedResourceIds = IntArray(0)
    private var resourceSelectionMap = mapOf<GameResource, Boolean>()


    fun setView(view: ResourceListView) {
        this.view = view
    }

    override fun attachObserver(view: MvpView) {
        setView(view as ResourceListView)
    }

    override fun onDestroyView() {
        this.view = null
    }

    /**
     * Order matters: hideLoading empties the fragment's sections before setResourceMap adds one.
     * Without that step, showLoading would display one more section on every refresh.
     */
    private fun refreshView() {
        view?.apply {
            hideLoading()
            setResourceMap(resourceSelectionMap)
            showLoading()
        }
    }

    override fun setServerInfo(wordGameRulesCenter: GameSession2) {
        val defaultSelection = HabitatSorter.loadResourceSelection()
        originalResourceIds = defaultSelection
        selectedResourceIds = defaultSelection

        val worldModel = wordGameRulesCenter.gameState
        buildResourceMap(worldModel)

        refreshView()
    }

    private fun buildResourceMap(worldModel: GameModel) {

        // Only resources whose id is in HabitatSorter.defaultResourceIds are offered. They keep
        // the order in which worldModel lists them, and the LinkedHashMap preserves that order for
        // display.
        resourceSelectionMap = LinkedHashMap<GameResource, Boolean>().apply {

            val resources = ArrayList<GameResource>()

            worldModel.resources.forEach { gameObject ->
                val resource = gameObject as GameResource

                if (HabitatSorter.defaultResourceIds.contains(resource.id)) {
                    resources.add(resource)
                }
            }

            resources.forEach { resource ->
                put(resource, selectedResourceIds.contains(resource.id))
            }
        }
    }

    override fun setResource(resource: GameResource) {
        // Toggles one id. For example, with [1, 2] selected, a tap on resource 2 gives
        // willBeSelected false and leaves [1]. The map entry is replaced too, so the next section
        // shows the new state.
        val willBeSelected = !selectedResourceIds.contains(resource.id)

        val mutableSelectedIds = selectedResourceIds.toMutableSet()

        val key = resource.id
        if (willBeSelected) {
            mutableSelectedIds.add(key)
        } else {
            mutableSelectedIds.remove(key)
        }

        selectedResourceIds = mutableSelectedIds.toIntArray()

        val mutableResourceMap = resourceSelectionMap.toMutableMap()
        mutableResourceMap[resource] = willBeSelected
        resourceSelectionMap = mutableResourceMap

        refreshView()
    }

    override fun close() {
        val resources = this.selectedResourceIds

        // An empty selection is neither saved nor closed; the view only shows the empty-state
        // message.
        if (resources.isNotEmpty()) {

            HabitatSorter.saveResourceSelection(resources)
            val changed = !ArrayUtils.sameElements(originalResourceIds, resources)
            view?.finishSelection(changed)
        } else {
            view?.showEmptyState()
        }
    }
}
