package com.dorrefen.bk.ui.game.alliance.countries.center

import com.dorrefen.bk.model.CountryCreationUpgrade
import com.dorrefen.common.model.BkDeviceDate

// Matches upgrades that have a date and whose date check holds.
internal object CountryCapitalPresenterReadUpgradesClosure3 : (CountryCreationUpgrade) -> Boolean {
    /**
     * Upgrades with no end date never match, whatever the rest of their state.
     */
    override fun invoke(it: CountryCreationUpgrade): Boolean {
        val date: BkDeviceDate? = it.completeDate
        return date != null && date.isInPast()
    }
}
