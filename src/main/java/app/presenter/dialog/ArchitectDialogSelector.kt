package app.presenter.dialog

import app.callback2.Action
import dialog.DialogArgs
import app.ui.base.FragmentUtils
import com.dorrefen.common.model.BkDeviceDate
import ui.goldpopup.GoldPopUp

/**
 * Shows the architect's hire and extend popups for the presenters; onSelect hands it the screen.
 */
interface ArchitectDialogSelector {

    fun onSelect(bkFragment: FragmentUtils<*, *>)

    fun onConfirm(
        title: DialogArgs,
        message: DialogArgs,
        deadline: BkDeviceDate,
        playerGold: Int,
        hirePaymentState: GoldPopUp.ActionButton,
        okAction: Action
    )

    fun onCancel(
        titleRes: Int,
        messageRes: Int,
        playerGold: Int,
        deadline: BkDeviceDate,
        goldCost: Int,
        price: Int,
        okAction: Action
    )

    fun onDestroyView()
}
