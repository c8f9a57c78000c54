/*
 * Builds hero skill activation and batch upgrade requests through NetworkApi and sends them on the
 * session's request handler, handing over the caller's callback for success.
 */
package com.dorrefen.bk.ui.main.heroes.details

import app.callback2.ResultCallback
import app.net.parse.RxNetHandlerFactory
import com.dorrefen.bk.model.server.BkServerResponse
import com.dorrefen.bk.net.NetworkApi
import com.dorrefen.bk.ui.main.heroes.selection.HeroRequestSender

class HeroSkillActions : HeroRequestSender(), HeroSkillView {

    override fun showSkill(
        session: RxNetHandlerFactory?,
        heroId: Int?,
        skillIdentifier: String,
        successAction: ResultCallback<BkServerResponse>
    ) {
        // A null session or handler skips the request entirely, so successAction is never invoked.
        session?.requestHandler?.let { handler ->
            // A missing hero id is sent as -1
            val action = NetworkApi.activateHeroSkill(heroId ?: -1, skillIdentifier)
            handler.requestWithSuccess(action, successAction)
        }
    }

    /**
     * Passes dictionary and batchContext unchanged to NetworkApi.batchHeroUpgrade.
     */
    fun requestHeroUpgrades(
        session: RxNetHandlerFactory?,
        heroId: Int,
        dictionary: String,
        batchContext: String,
        successAction: ResultCallback<BkServerResponse>
    ) {
        // Skips the request on a null session or handler, as showSkill does; heroId is non-null
        // here, so it needs no fallback.
        session?.requestHandler?.let { handler ->
            val action = NetworkApi.batchHeroUpgrade(heroId, dictionary, batchContext)
            handler.requestWithSuccess(action, successAction)
        }
    }

    companion object
}
