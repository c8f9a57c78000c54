package ui.upgrade

import mvp.MvpView

/**
 * The filter screen of the mass upgrade: a list of sections that the presenter rebuilds.
 */
interface MassUpgradeView : MvpView {

    fun clearSections()

    fun addFreeUpgradeSection(queueOnly: Boolean)

    fun updateSections()
}
