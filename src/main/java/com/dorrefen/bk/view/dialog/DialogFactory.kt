/*
 * Chooses which dialog shows a server event by checking client-info flags in order: task package,
 * daily-reward package, then special offer. The special-offer dialog is used only when the new
 * special-package design is enabled. Every other case falls back to a ModalDialog built on
 * context.session.
 */
package com.dorrefen.bk.view.dialog

import app.events3.ServerEvent
import app.support.GameSession
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.ui.main.BkBaseActivity

abstract class DialogFactory {
    companion object EventDialogFactoryCompanion {
        fun createDialog(context: GameSession, activity: BkBaseActivity, event: ServerEvent
                         , fullscreen: Boolean): BkDialog2 {

            return when {
                event.clientInfo?.isTaskPackage == true -> BkTasksPackageDialog(activity, context, fullscreen)
                event.clientInfo?.isDailyRewardPackage == true -> BkDailyRewardsPackageDialog(activity, context, fullscreen)
                event.clientInfo?.specialOffer == true && GameSession2.getInstance().defaultValues.featureSpecialPackageNewDesign -> BkSpecialPackageDialog(activity, context, fullscreen)
                else -> ModalDialog(activity, context.session)
            }
        }
    }
}
