/*
 * Builds the buff banner content and drives buff activation for the fragment's view. updateBanners
 * must run first: it stores the player and default values, rebuilds the banner infos and calls
 * loadBanners, which pushes an optional participation notice, the buff section and a submit to the
 * view. showBuffInfo relies on the fields set there, picks dialog texts by buff type and active
 * state, prices the buff by alliance member count and opens one of two dialog styles. Confirming
 * sends the request through the requester, which needs a factory from onResult, and success posts
 * a TournamentChangedEvent on the default EventBus.
 */
package app.dranonix

import org.greenrobot.eventbus.EventBus
import events.TournamentChangedEvent
import dialog.DialogArgs
import com.dorrefen.bk.model.server.BkServerAllianceModifier
import app.model.collections.GameModel
import mvp.MvpView
import app.net.parse.RxNetHandlerFactory
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.server.AllianceBuff
import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.common.model.BkDeviceDate
import ui.goldpopup.GoldPopUp
import java.util.concurrent.TimeUnit

class DranoNixPresenterImpl : DranoNixPresenter {
    private var view: DranoNixView? = null
    private var netHandlerFactory: RxNetHandlerFactory? = null
    /**
     * These lateinit fields are set only in updateBanners; calling showBuffInfo or loadBanners
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var dranoNixInfo: List<DranoNixHelper.DranoNixInfo>
    private lateinit var player: Player2
    private lateinit var defaultValues: DefaultValues

    private var requester: BuffRequester = DefaultBuffRequester()

    override fun attachObserver(view: MvpView) {
        setView(view as DranoNixView)
    }

    fun setView(view: DranoNixView) {
        this.view = view
    }

    /**
     * Until this runs, netHandlerFactory stays null and sendBuffRequest does nothing.
     */
    override fun onResult(netHandlerFactory: RxNetHandlerFactory) {
        this.netHandlerFactory = netHandlerFactory
    }

    override fun onDestroyView() {
        // Only the view is dropped; the factory and cached banner data stay.
        view = null
    }

    private fun loadBanners() {
        view?.clearBanners()

        // Example: 86400 seconds and a join date at t give an allowed date of t + 86,400,000 ms
        // and 24 hours in the info text; toHours truncates, so 5400 seconds shows 1.
        val participationSeconds = GameSession2.getInstance().getDefaultValues().dranoNixParticipationSeconds
        val participationDate = player.allianceJoinDate
        val allowedParticipateDate: BkDeviceDate? = participationDate?.let {
            BkDeviceDate.fromMillis(it.time + TimeUnit.SECONDS.toMillis(participationSeconds.toLong()))
        }

        // Participation stays blocked while the allowed date still lies ahead
        val isForbidden = allowedParticipateDate?.isInFuture() ?: false
        if (isForbidden) {
            // The !! holds because isForbidden is true only when the date is non-null; a null join
            // date never blocks participation.
            view?.addParticipationEntry(app.support.StringIds.participationForbiddenMessage, allowedParticipateDate!!)
        }

        val infoText = DialogArgs(app.support.StringIds.participationInfoText, TimeUnit.SECONDS.toHours(participationSeconds.toLong()))
        // The member count is passed in the alliance level slot, and the same count prices buffs
        // in showBuffInfo.
        view?.addDranoNix(dranoNixInfo, infoText, isForbidden, player.getAlliance2().getMemberCount())
        view?.submitBanners()
    }

    override fun showBuffInfo(dranoNixInfo: DranoNixHelper.DranoNixInfo) {
        val buff = dranoNixInfo.allianceBuff
        // Elvis binds tighter than &&, so active means this buff is the alliance's active one and
        // its expiration lies ahead; a null expiration counts as inactive.
        val isActive = buff.id == dranoNixInfo.activeBuffId && dranoNixInfo.expirationDate?.isInFuture() ?: false

        val titleTextId: Int
        val descriptionTextId: Int

        // Order matters: each active check precedes the plain check for its type, so active types
        // 6 and 5 get active texts; type 4 has only an active variant, and inactive type 4 or any
        // other type falls to the default.
        when {
            buff.type == 6 && isActive -> {
                titleTextId = app.support.StringIds.buffType6ActiveTitle
                descriptionTextId = app.support.StringIds.buffType6ActiveDescription
            }

            buff.type == 6 -> {
                titleTextId = app.support.StringIds.buffType6Title
                descriptionTextId = app.support.StringIds.buffType6Description
            }

            buff.type == 5 && isActive -> {
                titleTextId = app.support.StringIds.buffType5ActiveTitle
                descriptionTextId = app.support.StringIds.buffType5ActiveDescription
            }

            buff.type == 5 -> {
                titleTextId = app.support.StringIds.buffType5Title
                descriptionTextId = app.support.StringIds.buffType5Description
            }

            buff.type == 4 && isActive -> {
                titleTextId = app.support.StringIds.buffType4ActiveTitle
                descriptionTextId = app.support.StringIds.buffType4ActiveDescription
            }

            else -> {
                titleTextId = app.support.StringIds.defaultBuffTitle
                descriptionTextId = app.support.StringIds.defaultBuffDescription
            }
        }

        // Example: member count 15 against a table {10: 100, 20: 200} gives a price of 200 gold.
        val value = DranoNixHelper.resolveBuffValue(buff, player.getAlliance2().getMemberCount())
        val goldIcon = DialogArgs.DialogArg(app.support.StringIds.gold)
        // The description arguments go in this order: price, gold icon, the player's current gold,
        // gold icon.
        val allianceBuffDescription = DialogArgs(descriptionTextId, value, goldIcon, player.gold, goldIcon)

        if (defaultValues.featurePremiumPopupsNew) {
            // The last argument is true only when the player holds at least the price in gold.
            val action = GoldPopUp.ActionButton(buff.buffId, app.support.StringIds.activateBuffButton, value, player.gold >= value)
            view?.troopActionListener?.onTypedAction(
                    DialogArgs(titleTextId),
                    allianceBuffDescription,
                    player.gold,
                    action,
                    { sendBuffRequest(buff, value) }
            )
        } else {
            // Without the premium popup flag, the dialog gets the price instead of the player's
            // gold and no action button.
            view?.troopActionListener?.onSecondAction(
                    DialogArgs(titleTextId),
                    allianceBuffDescription,
                    value,
                    { sendBuffRequest(buff, value) }
            )
        }
    }

    private fun postDataUpdatedEvent() {
        val event = TournamentChangedEvent()
        // Any subscriber to this event type on the default bus is notified once an activation
        // succeeds.
        EventBus.getDefault().post(event)
    }

    private fun sendBuffRequest(allianceBuff: AllianceBuff, buffValue: Int) {
        // With no factory yet, the request is dropped and no event is posted.
        netHandlerFactory?.let {
            requester.requestBuffAction(
                    it,
                    allianceBuff.id,
                    buffValue, { postDataUpdatedEvent() }
            )
        }
    }

    override fun updateBanners(session: Session, model: GameModel, defaultValues: DefaultValues) {
        player = session.getPlayer()
        this.defaultValues = defaultValues
        val allianceBuffList = model.allianceBuffs
        val databaseHelper = session.database
        val allianceModifiers = databaseHelper.allianceModifiers as List<BkServerAllianceModifier?>
        // Rebuilt on every update, so the banners follow the latest modifiers before loadBanners
        // redraws them.
        dranoNixInfo = DranoNixHelper.buildBannerInfos(allianceBuffList, allianceModifiers)
        loadBanners()
    }
}
