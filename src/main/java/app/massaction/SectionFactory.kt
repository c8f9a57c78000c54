/*
 * Builds the ordered list of mass-action sections offered for a player, each made from the same
 * default values and the player's habitat count. Nine sections are always added. Three are kept
 * only when their isReady is true, so the list holds nine to twelve entries, in the order of the
 * calls below.
 */
package app.massaction

import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.server.DefaultValues
import massaction.ConditionalMassAction
import massaction.MassAutomaticConquestPointTradingAction
import massaction.MassBuffAction
import massaction.MassBuildingUpgradeAction
import massaction.MassCallBackAction
import massaction.MassDisbandUnitsAction
import massaction.MassKnowledgeResearchAction
import massaction.MassMarketAction
import massaction.MassMarketAction2
import massaction.MassMissionAction
import massaction.MassRecruitmentAction
import massaction.MassRestockAction

abstract class SectionFactory {
  companion object {
    @JvmStatic
    fun buildSections(defaultValues: DefaultValues, player: Player2?): List<Any> {
      // With no player or no habitat collection, the count falls to 0 and hasUsableHabitat to
      // false, and every section is still built.
      val habitatCollection = player?.habitats2
      val count = habitatCollection?.count ?: 0
      val hasUsableHabitat = habitatCollection?.hasUsableHabitat() ?: false
      // The capacity of 12 equals the number of sections that can be added when all three optional
      // ones are ready.
      val sectionList = java.util.ArrayList<Any>(12)
      sectionList.add(MassMarketAction(defaultValues, count))
      sectionList.add(MassMarketAction2(defaultValues, count))
      sectionList.add(MassMissionAction(defaultValues, count))
      sectionList.add(MassRecruitmentAction(defaultValues, count))

      // These are built first and then dropped if not ready, so construction always runs even when
      // the section is left out.
      MassDisbandUnitsAction(defaultValues, count).let { if (it.isReady) sectionList.add(it) }
      MassCallBackAction(defaultValues, count).let { if (it.isReady) sectionList.add(it) }

      sectionList.add(MassBuildingUpgradeAction(defaultValues, count))
      sectionList.add(MassKnowledgeResearchAction(defaultValues, count))
      sectionList.add(MassBuffAction(defaultValues, count))
      sectionList.add(MassAutomaticConquestPointTradingAction(defaultValues, count))
      sectionList.add(MassRestockAction(defaultValues, count))

      // When there is no player, the alliance flag falls back to false, as hasUsableHabitat does
      // above.
      ConditionalMassAction(defaultValues, count, hasUsableHabitat, player?.isInAlliance
          ?: false).let { if (it.isReady) sectionList.add(it) }
      return sectionList
    }
  }
}
