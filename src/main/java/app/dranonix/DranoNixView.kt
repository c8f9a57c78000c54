package app.dranonix

import app.cyvotix.TroopActionListener
import dialog.DialogArgs
import com.dorrefen.common.model.BkDeviceDate
import mvp.MvpView

/**
 * The alliance banner screen: it collects the banner sections and shows them on submitBanners.
 */
interface DranoNixView : MvpView {
    val troopActionListener: TroopActionListener

    fun refreshData()

    fun clearBanners()

    fun addParticipationEntry(messageId: Int, allowedParticipateDate: BkDeviceDate)

    fun addDranoNix(dranoNixInfo: List<DranoNixHelper.DranoNixInfo>, descriptionLocale: DialogArgs, readOnly: Boolean, allianceLevel: Int)

    fun submitBanners()
}
