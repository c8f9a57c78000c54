/*
 * Builds a list section describing a building's next upgrade: a title row, a row of costs and
 * duration, then one row per knowledge listed in the habitat's current requirements. The init
 * block resolves the upgradeable object and, for upgrade type 0 with a habitat present, loads the
 * requirements container. It then rebuilds the row list from that container, so positions 0 and 1
 * are fixed and position i≥2 maps to requirement i−2. Each CellType supplies its cell class and
 * fills the cell by reading this section's fields. Instances come only from the two factories,
 * which return null when the data holds no upgrade.
 */
package com.dorrefen.bk.ui.viewholder

import android.content.Context
import com.dorrefen.bk.Resources
import app.callback2.Action
import app.callback2.ResultCallback
import com.dorrefen.bk.model.DataContainer
import com.dorrefen.bk.model.requirements.RequirementsContainer
import com.dorrefen.bk.model.habitat.AbstractUpgradeableModelObject
import com.dorrefen.bk.model.habitat.Habitat
import com.dorrefen.bk.model.server.Knowledge
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.bk.ui.viewholder.cells.RequirementsCell
import com.dorrefen.bk.util.text.TextUtil
import com.dorrefen.bk.view.BkValuesView
import java.util.LinkedList

/**
 * habitat and knowledgeClickAction stay null when built through createFromBuilding, and without a
 * habitat no knowledge rows are produced.
 */
class BuildingUpgradeRequirementSection private constructor(
  private val habitat: Habitat? = null,
  private val dataContainer: DataContainer?,
  openAllUpgradesAction: Action,
  knowledgeClickAction: ResultCallback<Knowledge>? = null
) : CellSection() {

  /**
   * Each constant pairs one kind of row with its cell class and binding logic, and cellTypes holds
   * one constant per displayed row.
   */
  enum class CellType {
    TITLE {
      override fun getCellClass(): Class<out ICell> {
        return MainCell::class.java
      }

      override fun bind(
        cell: ICell,
        context: Context,
        parameters: BuildingUpgradeRequirementSection,
        index: Int,
        count: Int
      ) {
        val mainCell = cell as MainCell
        val upgradeable = parameters.upgradeable
        // The icon is set only when an upgradeable was resolved, which never happens for upgrade
        // types other than 0, 1 or 2.
        upgradeable?.let { mainCell.setLeftIcon(it.iconResId) }
        parameters.dataContainer?.let { mainCell.setPrimaryText(context.getString(Resources.string.level_xd, it.level)) }
      }
    },
    REQUIREMENTS {
      override fun getCellClass(): Class<out ICell> {
        return RequirementsCell::class.java
      }

      override fun bind(
        cell: ICell,
        context: Context,
        parameters: BuildingUpgradeRequirementSection,
        index: Int,
        count: Int
      ) {
        val requirementsCell = cell as RequirementsCell
        // Each cost entry becomes one values view: the key is the amount, and the pair holds the
        // title and whether the amount is sufficient.
        parameters.dataContainer?.buildCosts?.let { buildCost ->
          for (item in buildCost.entries) {
            val valueView = BkValuesView.Builder().setAmount(item.key).setTitle(item.value.first)
              .setSufficient(item.value.second)
              .build(context)
            requirementsCell.addValuesView(valueView)
          }
        }
        parameters.dataContainer?.durationText?.let {
          val timeView = BkValuesView.Builder().setAmount(Resources.integer.duration).setTitle(it).build(
            context
          )
          requirementsCell.addValuesView(timeView)
        }
        // The first argument is false only for the last row. With two knowledge requirements count
        // is 4, so indices 1 and 2 get true and index 3 gets false. With none, this row at index 1
        // of 2 gets false.
        requirementsCell.setContentVisible(index < count - 1, true)
      }
    },
    KNOWLEDGE {
      override fun getCellClass(): Class<out ICell> {
        return MainCell::class.java
      }

      override fun bind(
        cell: ICell,
        context: Context,
        parameters: BuildingUpgradeRequirementSection,
        index: Int,
        count: Int
      ) {
        val mainCell = cell as MainCell
        // Knowledge rows follow TITLE and REQUIREMENTS, so row 2 reads requirement 0; the cast
        // expects every requirement to be a Knowledge.
        val knowledge = parameters.requirementsContainer.getRequirement(index - 2) as Knowledge
        mainCell.setLeftIcon(knowledge.iconResId)
        // Unresearched knowledge is shown with the INVALID text type, researched knowledge with
        // none; without a habitat no text is set.
        parameters.habitat?.let { habitat ->
          mainCell.setPrimaryText(context.getString(Resources.string.required_xs, knowledge.displayName), if (knowledge.isResearched(habitat)) null else ICell.TextType.INVALID)
        }
        mainCell.setContentVisible(index < count - 1, true)
      }
    };

    abstract fun getCellClass(): Class<out ICell>

    abstract fun bind(
      cell: ICell,
      context: Context,
      parameters: BuildingUpgradeRequirementSection,
      index: Int,
      count: Int
    )
  }

  private val cellTypes = LinkedList<CellType>()
  /**
   * Replaced in loadUpgradeable only when both habitat and dataContainer are present; otherwise it
   * stays this default and no knowledge rows are built.
   */
  private var requirementsContainer = RequirementsContainer<Knowledge>(0)
  private val upgradeable: AbstractUpgradeableModelObject?

  private fun loadUpgradeable(): AbstractUpgradeableModelObject? {
    if (habitat != null && dataContainer != null) {
      requirementsContainer = habitat.getCurrentRequirements(dataContainer.building) as RequirementsContainer<Knowledge>
    }
    return dataContainer?.building as AbstractUpgradeableModelObject?
  }

  override fun itemCount2(): Int {
    return cellTypes.size
  }

  /**
   * Joins the values the matching bind depends on into one string per row, using the same index−2
   * mapping for knowledge rows.
   */
  override fun getItem(index: Int): String {
    val type = cellTypes[index]
    return when (type) {
      BuildingUpgradeRequirementSection.CellType.TITLE -> TextUtil.join(
        this.upgradeable?.iconResId,
        this.dataContainer?.level
      )
      BuildingUpgradeRequirementSection.CellType.REQUIREMENTS -> {
        TextUtil.join(this.dataContainer?.buildCosts, this.dataContainer?.durationText)
      }
      BuildingUpgradeRequirementSection.CellType.KNOWLEDGE -> {
        val baseBuild = requirementsContainer.getRequirement(index - 2)
        TextUtil.join(this.habitat?.let { baseBuild.isResearched(it) }, baseBuild.id)
      }
    }
  }

  override fun bindCell(cell: ICell, index: Int, context: Context) {
    // The section's item count is passed so each binder can tell whether its row is the last.
    cellTypes[index].bind(cell, context, this, index, getItemCount())
  }

  override fun cellClass(index: Int): Class<out ICell>? {
    return cellTypes[index].getCellClass()
  }

  override fun getViewType(): Int {
    return Resources.string.cost
  }

  /**
   * Appends one KNOWLEDGE row per requirement after the two fixed rows; only the number of
   * requirements matters, not their values.
   */
  private fun rebuildCellTypes() {
    cellTypes.clear()
    cellTypes.add(BuildingUpgradeRequirementSection.CellType.TITLE)
    cellTypes.add(BuildingUpgradeRequirementSection.CellType.REQUIREMENTS)
    for (knowledge in requirementsContainer) {
      cellTypes.add(BuildingUpgradeRequirementSection.CellType.KNOWLEDGE)
    }
  }

  override fun sectionName(): String {
    return "BuildingUpgradeRequirementSection"
  }

  companion object {

    fun createFromHabitat(
      habitat: Habitat,
      dataContainer: DataContainer?,
      openAllUpgradesAction: Action,
      knowledgeClickAction: ResultCallback<Knowledge>
    ): BuildingUpgradeRequirementSection? {
      // Returns null when there is no upgrade, so callers must handle a missing section.
      if (dataContainer?.upgrade != null) {
        return BuildingUpgradeRequirementSection(
          habitat,
          dataContainer,
          openAllUpgradesAction,
          knowledgeClickAction
        )
      }
      return null
    }

    fun createFromBuilding(dataContainer: DataContainer?, openAllUpgradesAction: Action): BuildingUpgradeRequirementSection? {
      if (dataContainer?.upgrade != null) {
        // Habitat and the knowledge callback stay null here, so every click runs
        // openAllUpgradesAction.
        return BuildingUpgradeRequirementSection(dataContainer = dataContainer, openAllUpgradesAction = openAllUpgradesAction)
      }
      return null
    }

  }

  init {
    // Type 0 also loads the requirements container; types 1 and 2 take the secondary or tertiary
    // object; any other value leaves upgradeable null.
    upgradeable = when (dataContainer?.upgradeType) {
      0 ->
        loadUpgradeable()
      1 -> this.dataContainer?.secondaryUpgradeable
      2 -> this.dataContainer?.tertiaryUpgradeable
      else -> null
    }
    setOnItemClickListener(object : CellSection.ClickListener {
      override fun onClickAtIndex(index: Int) {
        // Rows 0 and 1 open all upgrades, as does any row when no knowledge callback exists; rows
        // 2 and up report requirement index−2.
        if (index > 1 && knowledgeClickAction != null) {
          val requirement = requirementsContainer.getRequirement(index - 2)
          knowledgeClickAction.onResult(requirement)
        } else {
          openAllUpgradesAction.call()
        }
      }
    })
    // Must run after upgradeable is resolved, because loadUpgradeable may replace the
    // requirementsContainer this reads.
    this.rebuildCellTypes()
  }
}
