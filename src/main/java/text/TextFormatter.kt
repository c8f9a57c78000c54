package text

import android.content.res.Resources
import android.text.SpannableStringBuilder
import android.text.Spanned

/**
 * Fills a format string with texts that each carry their own span, such as a click action.
 */
object TextFormatter {

    /**
     * The n-th pair's text replaces "%n$s" (or else the first "%s" left) of the format, and its
     * span covers that text.
     */
    @JvmStatic
    fun format(resources: Resources, formatId: Int, vararg parts: Pair<String, Any>): CharSequence {
        val builder = SpannableStringBuilder(resources.getString(formatId))
        parts.forEachIndexed { index, (text, span) ->
            var placeholder = "%${index + 1}\$s"
            var start = builder.indexOf(placeholder)
            if (start < 0) {
                placeholder = "%s"
                start = builder.indexOf(placeholder)
            }
            if (start >= 0) {
                builder.replace(start, start + placeholder.length, text)
                builder.setSpan(span, start, start + text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return builder
    }
}
