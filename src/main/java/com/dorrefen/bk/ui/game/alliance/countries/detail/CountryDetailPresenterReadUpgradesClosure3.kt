/*
 * Predicate that is true only when an upgrade has a complete date lying in the past; a missing
 * date yields false.
 */
package com.dorrefen.bk.ui.game.alliance.countries.detail

import com.dorrefen.bk.model.CountryCreationUpgrade

internal object CountryDetailPresenterReadUpgradesClosure3 : Function1<CountryCreationUpgrade, Boolean> {
    override fun invoke(it: CountryCreationUpgrade) = it.completeDate?.isInPast() ?: false
}
