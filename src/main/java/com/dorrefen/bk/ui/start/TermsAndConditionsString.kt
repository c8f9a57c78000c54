/*
 * Builds the terms message from a string resource, pairing the terms and privacy titles with
 * ClickableText objects whose click action opens the matching URL through openUrl.
 */
package com.dorrefen.bk.ui.start

import android.app.Activity
import com.dorrefen.bk.R
import browser.openUrl
import text.ClickableText
import text.TextFormatter

class TermsAndConditionsString(val activity: Activity) {

    fun createText(): CharSequence {
        val resources = activity.resources
        val titleResId = R.string.terms_msg
        val termsText = activity.getString(R.string.terms_title)
        val termsButton = ClickableText(activity).apply {
            // The URL string is read when the click happens, not when the text is built.
            setClickAction {
                openUrl(activity, activity.getString(R.string.url_terms_html_title))
            }
        }
        val privacyText = activity.getString(R.string.privacy_title)
        val privacyButton = ClickableText(activity).apply {
            setClickAction {
                openUrl(activity, activity.getString(R.string.url_privacy_html_title))
            }
        }

        // Each pair maps a title string to the ClickableText passed with it to
        // TextFormatter.format, terms first and then privacy.
        val formatArgs: Array<Pair<String, Any>> = arrayOf(
                termsText to termsButton,
                privacyText to privacyButton
        )

        return TextFormatter.format(resources, titleResId, *formatArgs)
    }
}
