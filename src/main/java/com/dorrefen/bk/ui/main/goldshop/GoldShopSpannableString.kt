/*
 * Builds the gold shop footer text by formatting a localized string with three clickable link
 * texts. The first two links open a dialog with their own localized message. The third link opens
 * Helpshift support.
 */
package com.dorrefen.bk.ui.main.goldshop

import com.dorrefen.bk.ui.main.BkBaseActivity
import errors.DialogUtils
import app.support.StringIds
import app.helpshift.HelpshiftSupport
import text.ClickableText
import text.TextFormatter

class GoldShopSpannableString {
    fun create(activity: BkBaseActivity): CharSequence? {
        val resources = activity.resources
        // Each pair couples a link's display text with the ClickableText that handles it, in the
        // order first dialog, second dialog, support.
        return TextFormatter.format(
            resources,
            StringIds.goldShopFooterFormat,
            Pair(activity.getString(StringIds.goldShopFirstDialogLink), ClickableText(activity).apply {
                setClickAction {
                    // The message is looked up when the link is clicked, not when the text is
                    // built.
                    val message = activity.getString(StringIds.goldShopFirstDialogMessage)
                    DialogUtils.show(activity, message)
                }
            }),
            Pair(activity.getString(StringIds.goldShopSecondDialogLink), ClickableText(activity).apply {
                setClickAction {
                    val message = activity.getString(StringIds.goldShopSecondDialogMessage)
                    DialogUtils.show(activity, message)
                }
            }),
            Pair(activity.getString(StringIds.goldShopSupportLink), ClickableText(activity).apply {
                setClickAction {
                    HelpshiftSupport.showSupport(activity)
                }
            })
        )
    }
}
