/*
 * Screen that shows alliance buff banners by handing session data to its presenter and gathering
 * the sections the presenter pushes back. Both onLoadData and each DataUpdatedEvent call
 * refreshData, which gives the session, game state and default values to the presenter's
 * updateBanners. The presenter then calls clearBanners, optionally addParticipationEntry, then
 * addDranoNix and finally submitBanners, which hands the list to the content helper. A dialog
 * handler lives from onCreateView to onDestroyView, and troopActionListener throws outside that
 * span. Tapping a banner sends its info to the presenter's showBuffInfo.
 */
package app.dranonix

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import org.greenrobot.eventbus.Subscribe
import events.DataUpdatedEvent
import dialog.DialogArgs
import app.cyvotix.ActionHandlerImpl
import app.cyvotix.TroopActionListener
import app.section.ForbidParticipateSection
import app.section.Section
import app.sections3.AllianceBannersSection
import app.support.StringIds
import app.ui.base.BaseMvpFragment
import app.ui.base.FragmentUtils
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.common.model.BkDeviceDate
import org.greenrobot.eventbus.ThreadMode

class DranoNixFragment : BaseMvpFragment<DranoNixPresenter?, DranoNixView>(), DranoNixView {

    /**
     * Sections build up between clearBanners and submitBanners; nothing is shown until
     * submitBanners passes them on.
     */
    private val banners = ArrayList<Section>()

    /**
     * Non-null only between onCreateView and onDestroyView, which troopActionListener relies on.
     */
    private var buffDialogHolder: TroopActionListener? = null

    override fun getTitleResId2(): Int = StringIds.dranoNixScreenTitle

    override fun getLogTag(): String =
        "DranoNixFragment"

    override fun getTabType(): Int = 3

    override fun createPresenter(): DranoNixPresenter {
        return DranoNixPresenterImpl()
    }

    override fun createView(): DranoNixView {
        return this
    }

    private fun presentBannerInfo(dranoNixInfo: DranoNixHelper.DranoNixInfo) {
        if (presenter != null) {
            presenter!!.showBuffInfo(dranoNixInfo)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        // The handler exists before the superclass builds the view and has this fragment attached
        // as its observer.
        buffDialogHolder = ActionHandlerImpl().also { it.attachObserver(this) }
        return super.onCreateView(inflater, group, bundle)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the banners and destroying the handler after the superclass teardown releases
        // both; nulling the holder makes later troopActionListener reads throw.
        clearBanners()
        buffDialogHolder?.onDestroyView()
        buffDialogHolder = null
    }

    override fun onLoadData() {
        refreshData()
    }

    override fun subscribesToEvents(): Boolean = true

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(eventDataUpdated: DataUpdatedEvent) {
        refreshData()
    }

    override fun addDranoNix(dranoNixInfo: List<DranoNixHelper.DranoNixInfo>, descriptionLocale: DialogArgs, readOnly: Boolean, allianceLevel: Int) {
        val descriptionText = descriptionLocale.getText(context)
        val outString = descriptionText
        val isReadOnly = readOnly
        // Each banner tap in the section is routed to presentBannerInfo, which forwards it to the
        // presenter when one exists.
        val section = AllianceBannersSection.create(dranoNixInfo, outString, isReadOnly) { bannerInfo: DranoNixHelper.DranoNixInfo -> presentBannerInfo(bannerInfo) }
        // A section is added only when create returns non-null.
        section?.let { banners.add(it) }
    }

    override fun refreshData() {
        // Updates can arrive while the session is gone; skipping then avoids reading a
        // disconnected session.
        if (!FragmentUtils.isSessionConnected(session)) {
            return
        }
        val base = session
        if (base != null && presenter != null) {
            // The inner session of the connected wrapper, not the wrapper itself, goes to the
            // presenter.
            val session = base.session
            val gameModel = GameSession2.getInstance().getGameState()
            val defaultValues = GameSession2.getInstance().getDefaultValues()
            presenter!!.updateBanners(session, gameModel, defaultValues)
        }
    }

    override fun clearBanners() {
        banners.clear()
    }

    override fun addParticipationEntry(messageId: Int, allowedParticipateDate: BkDeviceDate) {
        banners.add(ForbidParticipateSection.create(messageId, allowedParticipateDate))
    }

    /**
     * Throws IllegalStateException before onCreateView or after onDestroyView, since the holder is
     * null then.
     */
    override val troopActionListener: TroopActionListener
        get() = buffDialogHolder ?: throw IllegalStateException("mBuffDialogHolder is null")

    override fun submitBanners() {
        // The sections are spread in insertion order, so a participation entry added before the
        // buff section comes first.
        val array = banners.toTypedArray()
        contentHelper.setSections(*array)
    }

    companion object
}
