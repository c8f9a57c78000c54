package text

import android.content.Context
import android.text.style.ClickableSpan
import android.view.View

/**
 * A link span for TextFormatter: tapping its text runs the click action.
 */
class ClickableText(context: Context) : ClickableSpan() {

    private var clickAction: (() -> Unit)? = null

    fun setClickAction(action: () -> Unit) {
        clickAction = action
    }

    override fun onClick(widget: View) {
        clickAction?.invoke()
    }
}
