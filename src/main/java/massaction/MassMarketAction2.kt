/*
 * A market mass action built with 1 that takes its count from defaultValues.massMarketCastleCount.
 * getLimit returns a drawable id and getCapacity returns a string key. It is always ready.
 */
package massaction

import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.bk.ui.game.castle.massaction.actions.MassAction
import app.support.DrawableIds
import app.support.StringKeys
/**
 * Mass market action
 */
class MassMarketAction2(value: DefaultValues, threshold: Int) : MassAction(value, threshold, 1) {

    override fun getCount(): Int = defaultValues.massMarketCastleCount

    override fun getLimit(): Int = DrawableIds.massMarketIcon

    override fun getCapacity(): Int = StringKeys.massMarketName

    override fun isReady(): Boolean {
        return true
    }

    companion object
}
