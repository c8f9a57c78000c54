/*
 * Builds a RegionsList of RegionViewModel entries from the Database and the current game session,
 * all inside the constructor. The mode chooses which region ids are used and which control items
 * each region receives. Every entry is made by addRegion, which looks up the region's info,
 * filters database.regionsControls through a mode-specific predicate, and passes along the map
 * world selection and the level range.
 */
package com.dorrefen.bk.ui.game.alliance.regions

import com.dorrefen.bk.model.Database
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.RegionsList
import com.dorrefen.bk.model.server.BkRegion
import com.dorrefen.bk.model.server.BkRegionControlItem
import regions.RegionViewModel
import regionsmap.RegionMapDataManager

/**
 * regionId is used only by MODE_SINGLE. A mode other than the three constants leaves regions
 * empty.
 */
class RegionResponseParseHelper(
  player: Player2,
  database: Database,
  regionMapDataManager: RegionMapDataManager,
  private val minLevel: Int,
  private val maxLevel: Int,
  mode: Int,
  regionId: Int = -1,
) {
  private val regionMapDataManager: RegionMapDataManager
  val regions: RegionsList
  private val player: Player2
  private val database: Database

  init {
    regions = RegionsList()
    this.player = player
    this.database = database
    this.regionMapDataManager = regionMapDataManager
    when (mode) {
      MODE_CAPTURED -> {
        // A region from the game state is kept only if the Database holds an info with the same
        // id, so regions without info are skipped, and the order follows the game state.
        val regionIds: MutableList<Int?> = ArrayList<Int?>(10)
        for (info in database.regionInfos) {
          regionIds.add(info.id)
        }
        val regionsToRemove: MutableList<BkRegion?> = ArrayList<BkRegion?>()
        for (region in GameSession2.getInstance().gameState.regions.filterIsInstance<BkRegion>()) {
          if (regionIds.contains(region.id)) {
            regionsToRemove.add(region)
          }
        }
        for (region in regionsToRemove) {
          // Keeps a control item only when its id appears in the region info's control item array;
          // a null array yields no items.
          addRegion(region!!.id) { regionIds, regionControlId ->
            regionIds != null && regionIds.contains(
              regionControlId
            )
          }
        }
      }

      MODE_OTHER -> {
        val regionIdsForOther: MutableList<Int?> = ArrayList<Int?>(10)
        for (info in database.regionInfos) {
          regionIdsForOther.add(info.id)
        }
        val regionsToRemoveForOther: MutableList<BkRegion?> = ArrayList<BkRegion?>()
        for (region in GameSession2.getInstance().gameState.regions.filterIsInstance<BkRegion>()) {
          if (regionIdsForOther.contains(region.id)) {
            regionsToRemoveForOther.add(region)
          }
        }
        for (region in regionsToRemoveForOther) {
          // Attaches every control item in the database to each region, whatever its info lists.
          addRegion(region!!.id) { _, _ -> true }
        }
      }

      MODE_SINGLE -> {
        // With the default of -1, the lookup finds no info unless one has id -1, so the entry gets
        // a null info and no control items.
        addRegion(regionId) { regionIds, regionControlId ->
          regionIds != null && regionIds.contains(
            regionControlId
          )
        }
      }
    }
  }

  /**
   * The predicate runs once per control item. regionInfo is null when no info matches, and the
   * predicate then receives a null array.
   */
  private fun addRegion(regionId: Int, predicate: (IntArray?, Int) -> Boolean) {
    // If several infos share an id, the first one wins.
    val regionInfo = database.regionInfos.firstOrNull { it.id == regionId }
    val regionControlItems: MutableList<BkRegionControlItem> = ArrayList<BkRegionControlItem>()
    for (regionControl in database.regionsControls) {
      if (predicate(regionInfo?.regionControlItemArray, regionControl.id)) {
        regionControlItems.add(regionControl)
      }
    }
    regions.addItem(
      RegionViewModel(
        player,
        database,
        regionMapDataManager.worldSelectionFor(regionId),
        regionId,
        regionInfo,
        regionControlItems,
        minLevel,
        maxLevel,
      )
    )
  }

  companion object {
    const val MODE_CAPTURED = 0
    const val MODE_OTHER = 1
    const val MODE_SINGLE = 2
  }
}
