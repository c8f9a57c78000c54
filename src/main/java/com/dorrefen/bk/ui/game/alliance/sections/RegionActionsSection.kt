/*
 * Builds one list section of alliance region rows, choosing which rows appear once at construction
 * from the section type, the has-flags, an optional region and the feature switches in
 * GameSession2 defaultValues. Each row kind is an AllianceRegionsCellType constant that both fills
 * a MainCell and reacts to a tap by reading the owning section's fields and invoking its
 * callbacks. The cells list is the single source of row order: getItem, bindCell and the selection
 * listener all index into it, so positions stay aligned. The companion factories set the section
 * type and return null whenever the region feature is off.
 */
package com.dorrefen.bk.ui.game.alliance.sections

import android.content.Context
import app.callback2.Action
import app.callback2.ResultCallback
import app.section.Section
import app.support.DrawableIds
import app.support.StringKeys
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.RankTable
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.ui.game.alliance.buildings.AllianceBuildingUtils
import com.dorrefen.bk.ui.game.alliance.sections.RegionActionsSection.AllianceRegionsCellType.COUNTRIES
import com.dorrefen.bk.ui.game.alliance.sections.RegionActionsSection.AllianceRegionsCellType.COUNTRIES_RANK
import com.dorrefen.bk.ui.game.alliance.sections.RegionActionsSection.AllianceRegionsCellType.REGIONS
import com.dorrefen.bk.ui.game.alliance.sections.RegionActionsSection.AllianceRegionsCellType.REGIONS_RANK
import com.dorrefen.bk.ui.game.alliance.sections.RegionActionsSection.AllianceRegionsCellType.REGION_UPGRADE
import com.dorrefen.bk.ui.game.alliance.sections.RegionActionsSection.AllianceRegionsCellType.TREASURY
import com.dorrefen.bk.ui.viewholder.cells.BaseCell
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import game.text.StringUtils
import time.DurationFormatter
import regions.RegionInfoState
import regions.RegionViewModel
import java.util.LinkedList

/**
 * All state comes from the constructor. hasRegions and hasCountries are vars but are only read
 * while buildCells runs in init.
 */
class RegionActionsSection(
  private val session: Session,
  private val regionCount: Int = 0,
  private val region: RegionInfoState? = null,
  private val countryCount: Int = 0,
  private val sectionType: Int,
  private val buildingUpgrade: AllianceBuildingUtils.AllianceBuildingData? = null,
  private val regionRank: RankTable.Rank? = null,
  private val countryRank: RankTable.Rank? = null,
  private val countryRankCount: Int = 0,
  private val rankClickHandler: ResultCallback<Any?>? = null,
  private val navigateToRegions: Action? = null,
  private val navigateToBuildings: Action? = null,
  private val navigateToCountries: Action? = null,
  private val navigateToTreasury: Action? = null,
  private val treasuryClickHandler: ResultCallback<Any?>? = null,
  private val sectionClickHandler: ResultCallback<Any?>? = null,
  private var hasRegions: Boolean = false,
  private var hasCountries: Boolean = false,
) : Section() {

  /**
   * Filled once by buildCells and never changed afterwards, so itemCount2 and every position
   * passed to the index-based methods refer to the same ordering.
   */
  private val cells: MutableList<AllianceRegionsCellType> = LinkedList()
  /**
   * Shared singleton that the enum binders reach through the section for string lookup and number
   * formatting.
   */
  private val resourceManager = ResourceManager.getInstance()

  /**
   * This runs after the cells initializer above it, so the list exists when buildCells fills it.
   * The listener is attached only after the rows are known.
   */
  init {
    buildCells()
    setSelectionListener { onCellClicked(it) }
  }

  /**
   * A tap is dispatched to the row kind's own onClick. A position outside the list throws from the
   * list lookup.
   */
  private fun onCellClicked(position: Int) {
    val cellType: AllianceRegionsCellType = cells[position]
    cellType.onClick(this)
  }

  /**
   * Row order is fixed here. For example, TYPE_DEFAULT with both has-flags true and every feature
   * switch on gives REGIONS, REGIONS_RANK, COUNTRIES, COUNTRIES_RANK, TREASURY, which is five
   * rows. TYPE_ALLIANCE_ACTIONS_SECTION with a status-0 region gives REGION_UPGRADE, TREASURY.
   */
  private fun buildCells() {
    val featureSet = GameSession2.getInstance().defaultValues
    if (sectionType == TYPE_ALLIANCE_ACTIONS_SECTION) {
      cells.add(REGION_UPGRADE)
    } else if (sectionType == TYPE_DEFAULT || sectionType == TYPE_REGION) {
      if (hasRegions) {
        cells.add(REGIONS)
        if (featureSet.featureRegionRanks) {
          cells.add(REGIONS_RANK)
        }
      }

      // Countries rows need both the caller's flag and the featureCountry switch. The rank row is
      // only considered when the countries row itself is added.
      if (hasCountries && featureSet.featureCountry) {
        cells.add(COUNTRIES)
        if (featureSet.featureCountryRanks) {
          cells.add(COUNTRIES_RANK)
        }
      }
    }

    // This check is separate from the type branches above. TYPE_DEFAULT always gets a treasury
    // row, and any type gets one when a region with status 0 was passed. Among the factories, only
    // createForRegion passes a region.
    if (sectionType == TYPE_DEFAULT || (region != null && region.status == 0)) {
      cells.add(TREASURY)
    }
  }

  override fun sectionName(): String {
    return "RegionActionsSection"
  }

  /**
   * Returns a formatted string for the count rows, the region state for the upgrade row, and a
   * bare string key for the treasury row. The rank rows reuse the plain region and country counts.
   * Because the when is exhaustive, adding a new constant forces a branch here.
   */
  override fun getItem(index: Int): Any? {
    val cellType: AllianceRegionsCellType = cells[index]
    return when (cellType) {
      REGIONS -> {
        StringUtils.formatPath2(StringKeys.regions, regionCount)
      }
      REGIONS_RANK -> {
        StringUtils.formatPath2(StringKeys.rank, regionCount)
      }
      COUNTRIES -> {
        StringUtils.formatPath2(StringKeys.countries, countryCount)
      }
      COUNTRIES_RANK -> {
        StringUtils.formatPath2(StringKeys.rank, countryCount)
      }
      REGION_UPGRADE -> region
      TREASURY -> StringKeys.treasury
    }
  }

  /**
   * The regions header is used for TYPE_DEFAULT and TYPE_REGION. The alliance-actions type gets
   * the actions header.
   */
  override fun headerResId(): Int {
    return if (sectionType == TYPE_DEFAULT || sectionType == TYPE_REGION) {
      StringKeys.regionsHeader
    } else {
      StringKeys.regionActionsHeader
    }
  }

  override fun itemCount2(): Int {
    return cells.size
  }

  /**
   * Every row uses MainCell, which each enum binder relies on when it casts the ICell.
   */
  override fun cellClass(position: Int): Class<*> {
    return MainCell::class.java
  }

  override fun bindCell(
    cell: ICell,
    position: Int,
    context: Context?,
  ) {
    val cellType: AllianceRegionsCellType = cells[position]
    cellType.bindCell(cell, context, this)

    // The treasury row is re-selected on every bind while the upgrade's completeDate lies in the
    // future, so the selection follows the running upgrade.
    if (cellType == TREASURY) {
      if (buildingUpgrade?.allianceBuildingUpgrade?.completeDate?.isInFuture() == true) {
        selectItem(position)
      }
    }

    val baseCell: BaseCell = cell as BaseCell
    // Only the last row gets false. With five rows, positions 0 to 3 pass true and position 4
    // passes false. The BaseCell cast throws if a different cell type is bound.
    val isAddDivider = position < (itemCount2() - 1)
    baseCell.setContentVisible(isAddDivider, true)
  }

  /**
   * Nested inside the section, so the constants can read its private fields through the parameters
   * argument. The row click (onClick) and the cell's default button (set in bindCell) are wired to
   * different callbacks.
   */
  enum class AllianceRegionsCellType {
    REGIONS {
      override fun onClick(parameters: RegionActionsSection) {
        parameters.navigateToRegions?.call()
      }

      override fun bindCell(
        cell: ICell,
        context: Context?,
        parameters: RegionActionsSection,
      ) {
        // When the session is not connected, this row leaves the cell untouched.
        if (parameters.session.isConnected()) {
          val c = cell as MainCell
          c.setTitleRes(context, StringKeys.regions)
          c.setSubtitle(parameters.regionCount.toString())
          c.setImageRes(DrawableIds.iconRegions)
          // The default button reports a fixed code through sectionClickHandler, while a tap on
          // the row itself navigates.
          c.setDefaultButton {
            parameters.sectionClickHandler?.onResult(212)
          }
        }
      }
    },
    REGIONS_RANK {
      override fun onClick(parameters: RegionActionsSection) {
        // Region and country rank rows pass different fixed values to the same rankClickHandler.
        parameters.rankClickHandler?.onResult(3)
      }

      override fun bindCell(
        cell: ICell,
        context: Context?,
        parameters: RegionActionsSection,
      ) {
        val c = cell as MainCell
        // With no rank data the row shows placeholder texts. Otherwise it shows the rank, with
        // regionCount as the progress value.
        if (parameters.regionRank == null) {
          c.setImageRes(DrawableIds.iconRegionRank)
          c.setTitleRes(context, StringKeys.regionRankTitle)
          c.setSubtitleRes2(context, StringKeys.regionRankUnavailable)
        } else {
          bindRank(c, context, parameters.resourceManager, parameters.regionRank, parameters.regionCount)
        }
      }
    },
    REGION_UPGRADE {
      override fun onClick(parameters: RegionActionsSection) {
        val region = parameters.region
        // A tap does nothing unless the region has status 0. The same test greys the row out in
        // bindCell below.
        if (region != null && region.status == 0) {
          parameters.navigateToBuildings?.call()
        }
      }

      override fun bindCell(
        cell: ICell,
        context: Context?,
        parameters: RegionActionsSection,
      ) {
        if (parameters.session.isConnected()) {
          val c = cell as MainCell
          // The same boolean is passed as the enabled flag to the title and the image. The "not
          // owned" subtitle is set only when it is false.
          val controlledByAlliance = parameters.region != null && parameters.region.status == 0
          c.setTitleRes(context, StringKeys.regionBuildings, controlledByAlliance)
          if (!controlledByAlliance) {
            c.setSubtitleRes(context, StringKeys.regionNotOwned, controlledByAlliance)
          }
          c.setImage(DrawableIds.iconRegionBuildings, controlledByAlliance)
          c.setDefaultButton {
            parameters.sectionClickHandler?.onResult(1273)
          }
        }
      }
    },
    COUNTRIES {
      override fun onClick(parameters: RegionActionsSection) {
        parameters.navigateToCountries?.call()
      }

      override fun bindCell(
        cell: ICell,
        context: Context?,
        parameters: RegionActionsSection,
      ) {
        if (parameters.session.isConnected()) {
          val c = cell as MainCell
          c.setTitleRes(context, StringKeys.countries)
          // Missing regions take precedence. For example, regionCount 0 with countryCount 3 still
          // shows countriesNoRegions rather than the count.
          if (parameters.regionCount == 0) {
            c.setSubtitleRes2(context, StringKeys.countriesNoRegions)
          } else if (parameters.countryCount == 0) {
            c.setSubtitleRes2(context, StringKeys.noCountries)
          } else {
            c.setSubtitle(parameters.countryCount.toString())
          }
          c.setDefaultButton {
            parameters.sectionClickHandler?.onResult(265)
          }
          c.setImageRes(DrawableIds.iconCountries)
        }
      }
    },
    COUNTRIES_RANK {
      override fun onClick(parameters: RegionActionsSection) {
        parameters.rankClickHandler?.onResult(4)
      }

      override fun bindCell(
        cell: ICell,
        context: Context?,
        parameters: RegionActionsSection,
      ) {
        val c = cell as MainCell
        if (parameters.countryRank == null) {
          c.setImageRes(DrawableIds.iconCountryRank)
          c.setTitleRes(context, StringKeys.countryRankTitle)
          c.setSubtitleRes2(context, StringKeys.countryRankUnavailable)
        } else {
          // Country progress uses countryRankCount, not countryCount.
          bindRank(c, context, parameters.resourceManager, parameters.countryRank, parameters.countryRankCount)
        }
      }
    },
    TREASURY {
      override fun onClick(parameters: RegionActionsSection) {
        parameters.navigateToTreasury?.call()
      }

      override fun bindCell(
        cell: ICell,
        context: Context?,
        parameters: RegionActionsSection,
      ) {
        val c = cell as MainCell
        c.setTitleRes(context, StringKeys.treasury)
        val building = parameters.buildingUpgrade?.allianceBuildingUpgrade?.building
        val cooldown = parameters.buildingUpgrade?.allianceBuildingUpgrade?.completeDate
        val subtitle: String?
        if (context == null || building == null || cooldown == null || !cooldown.isInFuture()) {
          if (parameters.buildingUpgrade?.allianceBuilding != null) {
            val building1 = building ?: parameters.buildingUpgrade.allianceBuilding
            subtitle =
              parameters.resourceManager.getFormattedStringFromContext(
                context,
                StringKeys.treasuryBuilding,
                building1.getName(),
              )
          } else {
            subtitle = null
          }
        } else {
          // Only reached when an upgrade is still running and a context exists. The remaining
          // milliseconds are formatted and placed into the running-upgrade text with the building
          // name.
          val left = DurationFormatter.format(cooldown.remainingMillis())

          subtitle =
            parameters.resourceManager.getFormattedStringFromContext(
              context,
              StringKeys.treasuryUpgradeRunning,
              building.getName(),
              left,
            )
        }
        c.setSubtitle(subtitle)
        c.setImageRes(DrawableIds.iconTreasury)
        c.setDefaultButton {
          // The treasury button reports through treasuryClickHandler, not sectionClickHandler.
          parameters.treasuryClickHandler?.onResult(1271)
        }
      }
    },
    ;

    /**
     * The title comes from the string id looked up by the rank's resourceName, formatted with the
     * rank number, and falls back to rank.name. The image always comes from rank.iconRes.
     */
    protected fun bindRank(
      c: MainCell,
      context: Context?,
      resourceManager: ResourceManager,
      rank: RankTable.Rank,
      arg: Int,
    ) {
      c.setImageRes(rank.iconRes)
      val rankTitle =
        resourceManager.getFormattedStringOrDefault(
          context,
          resourceManager.getStringId(rank.resourceName),
          rank.name,
          rank.rank,
        )
      c.setTitle(rankTitle)
      // A pointsNextLevel of -1 skips the progress subtitle entirely. Otherwise arg and
      // pointsNextLevel are both formatted with separators, so arg 1200 and a next level of 5000
      // are shown as the current and next values in rankProgress.
      if (rank.pointsNextLevel != -1) {
        val current = resourceManager.formatNumberWithSeparator(arg.toLong())
        val next = resourceManager.formatNumberWithSeparator(rank.pointsNextLevel.toLong())
        val subtitle: String =
          resourceManager.getFormattedStringFromContext(context, StringKeys.rankProgress, current, next)
        c.setSubtitle(subtitle)
      }
    }

    abstract fun onClick(parameters: RegionActionsSection)

    abstract fun bindCell(
      cell: ICell,
      context: Context?,
      parameters: RegionActionsSection,
    )
  }

  /**
   * Type values are private, so the factories are the only way to pick a section type. Each
   * factory returns null when featureRegion is off, so callers must handle null.
   */
  companion object Factory {
    private const val TYPE_DEFAULT = 0
    private const val TYPE_ALLIANCE_ACTIONS_SECTION = 1
    private const val TYPE_REGION = 3

    /**
     * TYPE_DEFAULT with both has-flags forced true, so rows depend only on the feature switches,
     * and a treasury row is always present.
     */
    fun createUpgradeSection(
      session: Session,
      regionCount: Int,
      countryCount: Int,
      buildingUpgrade: AllianceBuildingUtils.AllianceBuildingData?,
      regionRank: RankTable.Rank?,
      countryRank: RankTable.Rank?,
      countryRankCount: Int,
      navigateToRegionsList: Action,
      navigateToCountries: Action,
      navigateToTreasury: Action,
      whatIsClicked: ResultCallback<Any?>,
      whatIsClickedSection: ResultCallback<Any?>,
      rankClickHandler: ResultCallback<Any?>?,
    ): RegionActionsSection? {
      val featureSet = GameSession2.getInstance().defaultValues
      return if (featureSet.featureRegion) {
        RegionActionsSection(
          session = session,
          regionCount = regionCount,
          countryCount = countryCount,
          sectionType = TYPE_DEFAULT,
          buildingUpgrade = buildingUpgrade,
          regionRank = regionRank,
          countryRank = countryRank,
          countryRankCount = countryRankCount,
          navigateToRegions = navigateToRegionsList,
          navigateToCountries = navigateToCountries,
          navigateToTreasury = navigateToTreasury,
          treasuryClickHandler = whatIsClicked,
          sectionClickHandler = whatIsClickedSection,
          rankClickHandler = rankClickHandler,
          hasRegions = true,
          hasCountries = true,
        )
      } else {
        null
      }
    }

    /**
     * TYPE_REGION passes no region and no buildingUpgrade, so this section never gets a treasury
     * row. It shows only the regions and countries rows the flags and switches allow.
     */
    fun createRegions(
      session: Session,
      regionCount: Int,
      countryCount: Int,
      regionRank: RankTable.Rank?,
      countryRank: RankTable.Rank?,
      countryRankCount: Int,
      navigateToRegionsList: Action,
      navigateToCountries: Action,
      whatIsClickedSection: ResultCallback<Any?>,
      rankClickHandler: ResultCallback<Any?>?,
      hasRegions: Boolean,
      hasCountries: Boolean,
    ): RegionActionsSection? {
      val featureSet = GameSession2.getInstance().defaultValues
      return if (featureSet.featureRegion) {
        RegionActionsSection(
          session = session,
          regionCount = regionCount,
          countryCount = countryCount,
          sectionType = TYPE_REGION,
          regionRank = regionRank,
          countryRank = countryRank,
          countryRankCount = countryRankCount,
          navigateToRegions = navigateToRegionsList,
          navigateToCountries = navigateToCountries,
          rankClickHandler = rankClickHandler,
          sectionClickHandler = whatIsClickedSection,
          hasRegions = hasRegions,
          hasCountries = hasCountries,
        )
      } else {
        null
      }
    }

    /**
     * Requires non-null regionInfo, the player's alliance id equal to either its rankValue or its
     * regionId, a status of 0, 2 or 3, and featureRegion on. For example, status 2 yields a single
     * disabled REGION_UPGRADE row, while status 0 adds an enabled row and a treasury row.
     */
    fun createForRegion(
      session: Session,
      region: RegionViewModel,
      buildingUpgrade: AllianceBuildingUtils.AllianceBuildingData?,
      navigateToBuildingsList: Action,
      navigateToTreasury: Action,
      whatIsClicked: ResultCallback<Any?>,
      whatIsClickedSection: ResultCallback<Any?>,
    ): RegionActionsSection? {
      val lastSync: Int = session.player.alliance.id
      val regionInfo = region.regionInfo
      val shouldShowRegionActions =
        regionInfo != null &&
          (
            regionInfo.rankValue == lastSync ||
              regionInfo.regionId == lastSync
          )
      val regionStatus = regionInfo?.status
      val shouldShowRegionActions2 =
        regionStatus == 0 ||
          regionStatus == 2 ||
          regionStatus == 3
      val featureSet = GameSession2.getInstance().defaultValues
      return if (shouldShowRegionActions2 && shouldShowRegionActions && featureSet.featureRegion) {
        RegionActionsSection(
          session = session,
          region = regionInfo,
          sectionType = TYPE_ALLIANCE_ACTIONS_SECTION,
          buildingUpgrade = buildingUpgrade,
          navigateToBuildings = navigateToBuildingsList,
          navigateToTreasury = navigateToTreasury,
          treasuryClickHandler = whatIsClicked,
          sectionClickHandler = whatIsClickedSection,
        )
      } else {
        null
      }
    }
  }
}
