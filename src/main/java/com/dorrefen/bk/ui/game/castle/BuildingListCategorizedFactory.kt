/*
 * Fills a building list view with categories of buildings for one habitat. addCategorizedBuildings
 * looks up named categories in BuildingGroups and passes them in a fixed order to
 * PossibleUpgradeBuildingsStrategy, then calls finish. The strategy filters each category to the
 * habitat unless showAllBuildings is set and drops null or empty categories. It shows the first
 * remaining category through the view's "first" methods and passes every later one to
 * CategoryViewDelegate, which calls the view's regular show methods. If no category was shown,
 * finish tells the view there are no buildings.
 */
package com.dorrefen.bk.ui.game.castle

import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.BuildingGroups
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.bk.ui.main.gameoptions.GameOption
import app.model.collections.ModifierList

class BuildingListCategorizedFactory {

    fun addCategorizedBuildings(
        view: BuildingListView,
        habitat: OwnedHabitat,
        values: DefaultValues?,
        categorizedBuildings: BuildingGroups,
        globalBuildingsModifiers: ModifierList,
        showDetails: Boolean,
        showAllBuildings: Boolean,
    ) {
        // The delegate renders every category after the first; the strategy below owns it and
        // decides which calls reach it.
        val delegateStrategy = CategoryViewDelegate(view, habitat, globalBuildingsModifiers, showDetails)
        val possibleUpgradeBuildings = PossibleUpgradeBuildingsStrategy(
            delegateStrategy,
            view,
            habitat,
            globalBuildingsModifiers,
            showDetails,
            showAllBuildings,
        )

        val coreCategory = categorizedBuildings.findCategory("core")
        // A user option, stored in default preferences and false when unset, that switches back to
        // the old core list even when the server feature is on.
        val alternativeBuildingList = ResourceManager.getInstance()
            .defaultPreferences
            .getBoolean(GameOption.ALTERNATIVE_BUILDING_LIST.preferencesKey, false)
        // A null values counts as the feature being off. Example: feature true and option false
        // gives core then production; feature true and option true, or feature false, gives only
        // the old core list.
        if (values?.featureBuildingListImprovement == true && !alternativeBuildingList) {
            possibleUpgradeBuildings.addCoreBuildings(coreCategory)
            possibleUpgradeBuildings.addHabitatProductionBuildings(
                categorizedBuildings.findCategory("production"),
            )
        } else {
            possibleUpgradeBuildings.addOldHabitatBuildings(coreCategory)
        }

        // Region buildings are always added after the core and production categories, so they can
        // be the first category shown only when those are absent or empty.
        val regionCategory = categorizedBuildings.findCategory("REGION")
        if (values?.featureRegionDependentBuilding == true) {
            if (regionCategory != null) {
                possibleUpgradeBuildings.addRegionAvailableBuildings(regionCategory)
            }
        }

        // Must come last: it relies on firstCategory, which only the earlier add calls change.
        possibleUpgradeBuildings.finish()
    }

    private interface BuildingCategoryStrategy {
        fun addRegionAvailableBuildings(category: BuildingGroups.Category?)
        fun addCoreBuildings(category: BuildingGroups.Category?)
        fun addOldHabitatBuildings(category: BuildingGroups.Category?)
        fun addHabitatProductionBuildings(category: BuildingGroups.Category?)
    }

    /**
     * Puts a category on the view with the non-first show methods; a null category is ignored.
     */
    private class CategoryViewDelegate(
        private val view: BuildingListView,
        private val habitat: OwnedHabitat,
        private val globalBuildingsModifiers: ModifierList,
        private val showDetails: Boolean,
    ) : BuildingCategoryStrategy {
        override fun addRegionAvailableBuildings(category: BuildingGroups.Category?) {
            category?.let {
                view.showRegionAvailableBuildings(habitat, it.buildings, globalBuildingsModifiers, showDetails)
            }
        }

        override fun addCoreBuildings(category: BuildingGroups.Category?) {
            category?.let {
                view.showCoreBuildings(habitat, it.buildings, globalBuildingsModifiers, showDetails)
            }
        }

        override fun addOldHabitatBuildings(category: BuildingGroups.Category?) {
            category?.let {
                view.showOldHabitatBuildings(habitat, it.buildings, globalBuildingsModifiers, showDetails)
            }
        }

        override fun addHabitatProductionBuildings(category: BuildingGroups.Category?) {
            category?.let {
                view.showHabitatProductionBuildings(habitat, it.buildings, globalBuildingsModifiers, showDetails)
            }
        }
    }

    private class PossibleUpgradeBuildingsStrategy(
        private val defaultStrategy: BuildingCategoryStrategy,
        private val view: BuildingListView,
        private val habitat: OwnedHabitat,
        private val globalBuildingsModifiers: ModifierList,
        private val showDetails: Boolean,
        private val showAllBuildings: Boolean,
    ) : BuildingCategoryStrategy {
        /**
         * Stays true until a category with at least one building has been shown, then stays false
         * for the rest of this strategy's use.
         */
        private var firstCategory = true

        // The first non-empty category goes straight to the view, later ones through the default strategy.
        private fun addCategory(
            category: BuildingGroups.Category?,
            addToDelegate: (BuildingGroups.Category) -> Unit,
            addToView: (BuildingGroups.Category) -> Unit,
        ) {
            if (category == null) {
                return
            }
            // Filtering to the habitat and the global modifiers happens before the empty check, so
            // a category whose buildings are all filtered out is skipped entirely.
            val filteredCategory = if (showAllBuildings) {
                category
            } else {
                category.filterForHabitat(habitat, globalBuildingsModifiers)
            }
            // Empty categories return before firstCategory is touched, so they do not take the
            // first slot; the next non-empty category still goes to the view's first method.
            if (filteredCategory.buildings.isEmpty()) {
                return
            }
            if (!firstCategory) {
                addToDelegate(filteredCategory)
            } else {
                addToView(filteredCategory)
                firstCategory = false
            }
        }

        fun finish() {
            // Nothing non-empty was added, so the view gets its empty state, told whether the full
            // list or the filtered list was asked for.
            if (firstCategory) {
                view.showNoBuildings(showAllBuildings)
            }
        }

        override fun addRegionAvailableBuildings(category: BuildingGroups.Category?) {
            addCategory(
                category,
                { defaultStrategy.addRegionAvailableBuildings(it) },
                {
                    // Only the "first" view methods receive showAllBuildings; the delegate's
                    // methods are called without it.
                    view.showFirstRegionAvailableBuildings(
                        habitat,
                        it.buildings,
                        globalBuildingsModifiers,
                        showDetails,
                        showAllBuildings,
                    )
                },
            )
        }

        override fun addCoreBuildings(category: BuildingGroups.Category?) {
            addCategory(
                category,
                { defaultStrategy.addCoreBuildings(category) },
                {
                    view.showFirstCoreBuildings(
                        habitat,
                        it.buildings,
                        globalBuildingsModifiers,
                        showDetails,
                        showAllBuildings,
                    )
                },
            )
        }

        override fun addOldHabitatBuildings(category: BuildingGroups.Category?) {
            addCategory(
                category,
                { defaultStrategy.addOldHabitatBuildings(it) },
                {
                    view.showFirstOldHabitatBuildings(
                        habitat,
                        it.buildings,
                        globalBuildingsModifiers,
                        showDetails,
                        showAllBuildings,
                    )
                },
            )
        }

        override fun addHabitatProductionBuildings(category: BuildingGroups.Category?) {
            addCategory(
                category,
                { defaultStrategy.addHabitatProductionBuildings(it) },
                {
                    view.showFirstHabitatProductionBuildings(
                        habitat,
                        it.buildings,
                        globalBuildingsModifiers,
                        showDetails,
                        showAllBuildings,
                    )
                },
            )
        }
    }
}
