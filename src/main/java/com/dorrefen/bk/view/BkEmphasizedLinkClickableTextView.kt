/*
 * Turns lightweight markup into HTML for the base class: *text* becomes bold, _text_ italic and
 * +text+ underlined, and CRLF becomes a line break before parsing.
 */
package com.dorrefen.bk.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.AttributeSet
import androidx.core.text.parseAsHtml

class BkEmphasizedLinkClickableTextView : BkLinkClickableTextView {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * toString drops any spans on htmlText, so only the HTML tags in the string style the result.
     */
    override fun finalizeSpannable(htmlText: Spannable): Spanned = htmlText.toString().replace("\r\n", "<br/>").parseAsHtml()

    override fun toSpannableBuilder(content: CharSequence): SpannableStringBuilder {
        val builder = SpannableStringBuilder()
        // Lazy matches pair the nearest markers, so "*a* and *b*" gives "<b>a</b> and <b>b</b>".
        builder.append(content
                            .replace("\\*(.*?)\\*".toRegex(), "<b>$1</b>")
                            .replace("_(.*?)_".toRegex(), "<i>$1</i>")
                            .replace("\\+(.*?)\\+".toRegex(), "<u>$1</u>"))
        return builder
    }

    companion object
}
