/*
 * Shows the gemstone player building in a four-column grid, with a transactions menu item that
 * opens a dialog. When the presenter calls addTransactionsSection, a section is added whose
 * callbacks refresh through the presenter or open the exchange screen as a modal activity.
 */
package com.dorrefen.bk.ui.main.gemstone

import android.view.MenuItem
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds
import app.ui.base.MenuConfig
import com.dorrefen.bk.ui.ModalActivity
import com.dorrefen.bk.ui.main.gemstone.exchange.GemstoneExchangeFragment
import com.dorrefen.bk.ui.main.playerbuilding.abstraction.PlayerBuildingBaseFragment
import com.dorrefen.common.model.BkDeviceDate

class GemstoneBuildingFragment : PlayerBuildingBaseFragment<GemstoneView, GemstonePresenter>(),
    GemstonePresenter {
    override fun getLogTag(): String = "GemstoneBuildingFragment"

    override fun createPresenter(): GemstoneView = GemstoneBuildingPresenter(schedulerProvider)
    override fun createView(): GemstonePresenter = this

    override fun getTitleResId(): Int = StringIds.zc
    override fun getSpanCount(): Int = 4

    override fun createMenuAction(): MenuConfig {
        return MenuConfig(MenuResources.transactions, this::onTransactionMenuSelected)
    }

    private fun onRefreshRequested() {
        presenter?.refresh()
    }

    private fun onTransactionMenuSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            MenuIds.transactions -> {
                requireActivity().showDialog(1703)
                // This return leaves the function directly with true, bypassing the when's value.
                return true
            }
            else -> false
        }
    }

    override fun addTransactionsSection(date: BkDeviceDate, count: Int) {
        sections.add(GemstoneTransactionsSection(date, count, this::onRefreshRequested) {
            // Called just before the modal exchange activity starts, which will stop this
            // fragment.
            setResetOnStop(false)
            startActivity(
                ModalActivity.IntentBuilder
                    .from(requireActivity())
                    .build(GemstoneExchangeFragment::class.java)
            )
        })
    }

    companion object
}
