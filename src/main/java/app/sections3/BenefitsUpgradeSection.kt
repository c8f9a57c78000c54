/*
 * Lists activeBenefits as main cells. Each cell shows a name, a level or in-progress upgrade line,
 * an image and, when upgrades are allowed, an upgrade button. Each benefit is matched to an entry
 * of countryBenefitUpgrades with an equal order; a match switches the subtitle to the upgrading
 * level and its completion time. Tapping a row passes that position's benefit to cellClickAction.
 * The button passes the benefit to upgradeAction, but only when the benefit can be afforded from
 * allianceResourceList.
 */
package app.sections3

import android.content.Context
import app.section.Section
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject
import com.dorrefen.bk.model.CountryBenefitUpgrade
import com.dorrefen.bk.model.CountryBenefitUpgradeList
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import com.dorrefen.bk.model.server.Benefit
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import app.model.collections.BenefitList
import app.support.DrawableIds
import app.support.StringIds
import app.callback2.Action
import app.callback2.ResultCallback
import app.errors.DateFormatter

class BenefitsUpgradeSection(private val countryBenefitUpgrades: CountryBenefitUpgradeList,
                             activeBenefits: BenefitList,
                             private val allowUpgrades: Boolean,
                             private val allianceResourceList: HabitatResourceMap,
                             private val upgradeAction: ResultCallback<Benefit>,
                             cellClickAction: ResultCallback<Benefit>
)
    : Section() {

    private val formatter: ResourceManager = ResourceManager.getInstance()
    private val activeBenefits: BenefitList

    init {
        this.activeBenefits = activeBenefits
        // Registered in init because it captures cellClickAction, a constructor parameter that is
        // not kept as a field.
        setSelectionListener { position -> onBenefitClicked(cellClickAction, this, position) }
    }

    override fun bindCell(viewHolder: ICell, position: Int, context: Context?) {
        // The row object is cast to a nullable Benefit; a null row leaves the cell unbound.
        val benefit = activeBenefits.getAt(position) as Benefit?
        if (benefit != null) {
            val mainCell = viewHolder as MainCell
            if (context != null) mainCell.setTitle(benefit.getDisplayName(context))
            var countryBenefitUpgrade: CountryBenefitUpgrade? = null
            // The loop does not stop at the first match, so when several upgrades share the order,
            // the last one wins.
            for (upgrade in countryBenefitUpgrades) {
                if (upgrade.benefit?.getOrder() == benefit.getOrder()) {
                    countryBenefitUpgrade = upgrade
                }
            }
            val upgradingBuilding: AbstractUpgradableBuildingModelObject? = countryBenefitUpgrade?.benefit
            // With no matching upgrade the subtitle shows the current level. With a match whose
            // benefit is present it shows the upgrading level and end time. If neither holds, the
            // subtitle is not set here.
            if (countryBenefitUpgrade == null) {
                mainCell.setSubtitle(formatter.getFormattedStringFromContext(context, StringIds.BENEFIT_LEVEL, benefit.level))
            } else if (upgradingBuilding != null) {
                val upgradeDate = countryBenefitUpgrade.completeDate
                // Without a completion date or a context, the end time is an empty string, which
                // is still passed into the format.
                val endTime = if (upgradeDate != null && context != null) {
                    DateFormatter.format(context, upgradeDate)
                } else {
                    ""
                }
                mainCell.setSubtitle(formatter.getFormattedStringFromContext(context, StringIds.BUILDING_UPGRADE_LEVEL, upgradingBuilding.level, endTime))
            }
            mainCell.setImageRes(benefit.resolvedValue)
            if (allowUpgrades) {
                val upgrade = benefit.nextBenefit
                val canAfford = benefit.canAfford(countryBenefitUpgrades, allianceResourceList)
                // The button appears only when a next benefit exists and hasBuiltUpgrade is false;
                // when canAfford is false, the button is still shown but has a null action.
                if (upgrade != null && !benefit.hasBuiltUpgrade(countryBenefitUpgrades)) {
                    val action = if ((canAfford)) Action{onUpgradeClicked(this, benefit)} else null
                    val buttonText = formatter.getStringFromContext(context, StringIds.UPGRADE_BUTTON)
                    mainCell.setImageButton(DrawableIds.UPGRADE, buttonText, action)
                }
            }
            // Passes false for the row at itemCount() - 1 and true for every row before it.
            mainCell.setContentVisible(position < itemCount() - 1, true)
        }
    }

    override fun getItem(position: Int): Any? {
        // Returns NO_HEADER for every position rather than the benefit at that position.
        return Section.NO_HEADER
    }

    override fun headerResId(): Int {
        return StringIds.AVAILABLE_BENEFITS
    }

    override fun itemCount2(): Int {
        return activeBenefits.size()
    }

    override fun cellClass(position: Int): Class<out ICell> {
        return MainCell::class.java
    }

    override fun sectionName(): String {
        return "AvailableBenefitsUpgradeSection"
    }

    companion object {

        private fun onUpgradeClicked(benefitUpgradeSection: BenefitsUpgradeSection, benefit: Benefit) {
            benefitUpgradeSection.upgradeAction.onResult(benefit)
        }

        private fun onBenefitClicked(cellClickAction: ResultCallback<Benefit>, benefitUpgradeSection: BenefitsUpgradeSection, position: Int) {
            cellClickAction.onResult(benefitUpgradeSection.activeBenefits.getAt(position) as Benefit?)
        }

    }
}
