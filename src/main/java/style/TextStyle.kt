package style

import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.core.widget.TextViewCompat

/** A text appearance that a drawer row applies to its title. */
class TextStyle(@StyleRes val appearanceRes: Int) {
    companion object {
        /** Applies the style's text appearance to the view; a null style leaves the view as it is. */
        @JvmStatic
        fun applyStyle(style: TextStyle?, view: TextView) {
            if (style != null && style.appearanceRes != 0) {
                TextViewCompat.setTextAppearance(view, style.appearanceRes)
            }
        }
    }
}
