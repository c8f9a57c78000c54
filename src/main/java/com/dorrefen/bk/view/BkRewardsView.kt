package com.dorrefen.bk.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A horizontal line of rewards, each an icon with its amount below; a hidden reward shows its icon
 * with "?" in place of the amount.
 */
class BkRewardsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /** One reward: its icon (drawable id), its amount and whether the amount stays hidden. */
    data class RewardItem(val drawableId: Int, val value: Number, val hidden: Boolean)

    /** The shown rewards; setting them replaces the views. */
    var items: List<RewardItem> = emptyList()
        set(value) {
            field = value
            removeAllViews()
            for (item in value) {
                addView(LinearLayout(context).apply {
                    orientation = VERTICAL
                    gravity = Gravity.CENTER_HORIZONTAL
                    (8 * resources.displayMetrics.density).toInt().let { setPadding(it, 0, it, 0) } // apart from the next reward
                    addView(ImageView(context).apply { setImageResource(item.drawableId) })
                    addView(TextView(context).apply { text = if (item.hidden) "?" else item.value.toString() })
                }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            }
        }

    init {
        orientation = HORIZONTAL
    }
}
