/*
 * Adapts the support arrival time request to the base presenter's loadHabitat. It supplies the
 * SUPPORT action type, support-specific preference key suffixes and the arrival-time type id. The
 * battle round time is moved one minute earlier before loading.
 */
package app.arrivaltime

import app.errors.SchedulerProvider
import app.model.collections.UnitList
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.habitat.PublicHabitat
import com.dorrefen.bk.ui.game.castle.map.arrivaltime.base.BaseArrivalTimePresenter
import java.util.concurrent.TimeUnit

class SupportArrivalTimePresenter(schedulerProvider: SchedulerProvider) : BaseArrivalTimePresenter(schedulerProvider), HabitatArrivalView {


    val actionType: Int
        get() {
            return BaseArrivalTimePresenter.CyvoTix.Type.SUPPORT.prefsValue
        }

    /**
     * The key suffixes keep support choices of action and unit apart from other arrival-time
     * screens that share the base presenter.
     */
    override fun getActionKeySuffix(): String {
        return "support-bridge-action-type-id"
    }

    override fun getUnitKeySuffix(): String {
        return "support-bridge-arrival-time-unit-id"
    }

    override fun showHabitatArrival(
        habitat: PublicHabitat,
        session: Session,
        unitList: UnitList,
        generateUniquePreferenceKey: String,
        battleRoundTime: Long
    ) {
        loadHabitat(
            habitat,
            session,
            GameSession2.getInstance().gameState,
            unitList,
            generateUniquePreferenceKey,
            battleRoundTime - TimeUnit.MINUTES.toMillis(1),
            BaseArrivalTimePresenter.ArrivalTimeType.ARRIVAL_TIME.id
        )
    }

    fun onPresenterReset() {}

    /**
     * The arrival time screen lists no entries to sort, so the menu toggle changes nothing here.
     */
    override fun toggleSortOrder() {}
}
