/*
 * Screen that shows when support can arrive at a habitat, given a battle round time. newInstance
 * stores the habitat id and the round time in milliseconds as arguments. onLoadData then looks up
 * the public habitat in the session database. If the session is connected, it hands the habitat,
 * session, units, token and round time to the presenter made by createPresenter. The fragment
 * serves as its own view, so the presenter reports back to it.
 */
package app.arrivaltime

import android.os.Bundle
import app.ui.base.FragmentUtils
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.ui.game.castle.map.arrivaltime.base.BaseArrivalTimeFragment
import com.dorrefen.common.model.BkDeviceDate

class SupportArrivalTimeFragment : BaseArrivalTimeFragment<HabitatArrivalView?, ArrivalTimeHost>(), ArrivalTimeHost {

    override fun onLoadData() {
        val game = GameSession2.getInstance().gameState
        val unitList = game.units
        val gameSession = session
        if (gameSession != null) {
            val session = gameSession.session
            val database = session.database
            val habitat = database.getPublicHabitat(habitatId)
            // Nothing is shown when the habitat is missing from the database or the session is not
            // connected.
            if (habitat != null && FragmentUtils.isSessionConnected(gameSession)) {
                val arguments = arguments
                // Missing arguments or a missing key fall back to 0, the same value newInstance
                // stores for a null battleRoundTime.
                val roundTime = if (arguments != null) arguments.getLong(ARG_BRIDGE_SUPPORT_BATTLE_ROUND_TIME, 0L) else 0L
                val presenter = presenter
                presenter?.run {
                    // The session token is passed where the presenter expects the preference key.
                    showHabitatArrival(habitat, session, unitList, session.token, roundTime)
                }
            }
        }
    }

    override fun getLogTag(): String {
        return FRAGMENT_TAG
    }

    override fun createPresenter(): HabitatArrivalView? {
        val schedulerProvider = schedulerProvider
        return SupportArrivalTimePresenter(schedulerProvider)
    }

    override fun createView(): ArrivalTimeHost {
        return this
    }

    companion object {
        /**
         * TAG for current fragment
         */
        private const val FRAGMENT_TAG = "WelveRaArrivalTimeFragment"

        /**
         * Argument key for the battle round time
         */
        private const val ARG_BRIDGE_SUPPORT_BATTLE_ROUND_TIME = "BATTLE_ROUND_TIME"

        /**
         * Creates a new instance of the support arrival time fragment
         *
         * @param habitatId    id of the habitat
         * @param battleRoundTime battle round time, may be null
         * @return instance of [SupportArrivalTimeFragment]
         */
        fun newInstance(habitatId: Int, battleRoundTime: BkDeviceDate?): SupportArrivalTimeFragment? {
            val supportArrivalTimeFragment = SupportArrivalTimeFragment()
            val args = Bundle(2)
            // A null battleRoundTime is stored as 0L, so the round time argument is always
            // present.
            val battleTime = battleRoundTime?.time ?: 0L
            args.putInt("habitat_id", habitatId)
            args.putLong(ARG_BRIDGE_SUPPORT_BATTLE_ROUND_TIME, battleTime)
            // Setting the arguments before the fragment is attached lets onLoadData read them
            // later.
            supportArrivalTimeFragment.arguments = args
            return supportArrivalTimeFragment
        }
    }
}
