/*
 * Country benefit model that adds modifier and effect values, walks its upgrade chain through the
 * game session's benefit list and checks whether an upgrade is affordable. canAfford combines
 * getUpgradedBenefit and hasBuiltUpgrade, and both rest on nextBenefit.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject
import com.dorrefen.bk.model.CountryBenefitUpgrade
import com.dorrefen.bk.model.CountryBenefitUpgradeList
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import galvodex.Extract
import app.support.StringIds

class Benefit : AbstractUpgradableBuildingModelObject() {
    @Extract
    var modifier: Int = -1

    @Extract
    var effect: Int = -1

    val nextBenefit: Benefit?
        get() {
            // Only the first id of upgradeToArray is followed. An empty or null array, or a
            // benefit with no upgrades, yields null.
            val requiredIds = upgradeToArray
            return if (!this.hasNoUpgrades() && requiredIds != null && requiredIds.size > 0) {
                GameSession2.getInstance().gameState.benefitList.findById(requiredIds[0]) as Benefit?
            } else null
        }

    override fun getOrder(): Int = order

    fun getUpgradedBenefit(upgrades: CountryBenefitUpgradeList): Benefit? {
        val upgrade = upgrades.filterByBenefit(this).firstOrNull() as CountryBenefitUpgrade?

        val upgradedBenefitCountryUpgrade: Benefit?
        if (upgrades.isEmpty() || upgrade == null) {
            upgradedBenefitCountryUpgrade = nextBenefit
        } else {
            val upgradedBenefit = upgrade.benefit
            upgradedBenefitCountryUpgrade = upgradedBenefit?.nextBenefit
        }
        return upgradedBenefitCountryUpgrade
    }

    fun hasBuiltUpgrade(upgrades: CountryBenefitUpgradeList): Boolean {
        for (upgrade in upgrades) {
            // Only upgrades at this benefit's level count, and only when their benefit has no
            // further upgrades. An empty list returns false.
            if (upgrade.getLevel() == getOrder()) {
                val upgradeBenefit = GameSession2.getInstance().gameState.benefitList.findById(upgrade.typeId) as Benefit?
                if (upgradeBenefit != null && upgradeBenefit.hasNoUpgrades()) {
                    return true
                }
            }
        }
        return false
    }

    override fun toPlist(): NSObject {
        val dict = super.toPlist() as NSDictionary
        dict.put("modifier", NSObject.wrap(modifier))
        dict.put("effect", NSObject.wrap(effect))
        return dict
    }

    override fun initLocalizedName() {
        super.initLocalizedName()
        // Order 3 looks up bk_server_country_benefit_3 and falls back to the default benefit name.
        nameResId = ResourceManager.getInstance().getStringIdOrDefault("bk_server_country_benefit_" + super.getOrder(), StringIds.defaultCountryBenefitName)
    }

    fun canAfford(upgrades: CountryBenefitUpgradeList, storedResourceList: HabitatResourceMap): Boolean {
        val upgradedBenefit = this.getUpgradedBenefit(upgrades)
        // && binds tighter than ||. A null upgraded benefit makes the right side false, so the
        // result is false whenever there is nothing to upgrade to.
        return (!this.hasBuiltUpgrade(upgrades) && upgradedBenefit != null || this.hasNoUpgrades()) && (upgradedBenefit?.hasEnoughResources(storedResourceList) ?: false)
    }
}
