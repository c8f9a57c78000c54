package app.dranonix

import app.callback2.ActionCallback
import app.model.collections.GameModel
import app.view.lifecycle.ViewLifecycle
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.server.DefaultValues

/**
 * Presenter of the alliance banner screen; it gets its request factory through onResult.
 */
interface DranoNixPresenter : ViewLifecycle, ActionCallback {
    fun showBuffInfo(dranoNixInfo: DranoNixHelper.DranoNixInfo)

    fun updateBanners(session: Session, model: GameModel, defaultValues: DefaultValues)
}
