/*
 * Groups buildings into categories keyed by the string the selector returns for each building, and
 * creates a category the first time a key appears, so categories keep first-seen order. A category
 * can then be narrowed to the buildings a given habitat can build.
 */
package com.dorrefen.bk.model

import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.server.Building
import app.model.collections.ModifierList

class BuildingGroups(private val groupBySelector: (Building) -> String) {
    private val categories = mutableListOf<Category>()

    fun addBuildings(buildings: BuildingKeyList) {
        buildings.filterBuildings(GameSession2.getInstance().gameState.buildingList)?.forEach { building ->
            addBuilding(building as Building)
        }
    }

    fun addBuilding(building: Building) {
        val buildingType = groupBySelector(building)
        // A linear search by key finds the category, and a key not seen before appends a fresh
        // category, so each key maps to exactly one category.
        val category = categories.find { it.type == buildingType } ?: run {
            val newCategory = Category(buildingType)
            categories.add(newCategory)
            newCategory
        }

        category.addBuilding(building)
    }

    fun findCategory(type: String): Category? {
        return categories.find { it.type == type }
    }

    data class Category(val type: String) {
        private val mBuildings = mutableListOf<Building>()
        val buildings: List<Building> get() = mBuildings

        fun addBuilding(building: Building) {
            mBuildings.add(building)
        }

        fun filterForHabitat(
            currentHabitat: OwnedHabitat,
            globalBuildingsModifiers: ModifierList
        ): Category {
            // This builds a new category with the same type, so the original category's building
            // list stays unchanged.
            val category = Category(type)
            category.mBuildings.addAll(mBuildings.filter { it.canBuild(currentHabitat, globalBuildingsModifiers) })

            return category
        }
    }
}
