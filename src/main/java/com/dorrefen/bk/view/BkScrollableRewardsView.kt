package com.dorrefen.bk.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A vertical scroll list of reward rows: each row has an optional title and its rewards, each
 * reward an icon with its amount below. Highlighted rewards get a light background.
 */
class BkScrollableRewardsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BkScrollView(context, attrs) {

    /** One reward: its icon (drawable id), its amount and whether it is shown highlighted. */
    data class RewardEntry(val reward: Int, val rewardCount: Number, val highlighted: Boolean)

    /** A row of rewards under a title; an empty title shows no title line. */
    data class RewardRow(val title: String, val rewards: List<RewardEntry>)

    private val container = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    /** Width of each row's reward container, a layout-params width such as MATCH_PARENT. */
    var rewardContainerWidth: Int = ViewGroup.LayoutParams.WRAP_CONTENT

    /** Whether a divider line is drawn below each row. */
    var showDividers: Boolean = true

    init {
        addView(container, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** Replaces the shown rows. */
    fun setItems(rows: List<RewardRow>) {
        container.removeAllViews()
        for (row in rows) {
            if (row.title.isNotEmpty()) {
                container.addView(TextView(context).apply { text = row.title }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
            val rewardsLine = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_HORIZONTAL
            }
            for (entry in row.rewards) {
                rewardsLine.addView(createRewardView(entry), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            }
            container.addView(rewardsLine, LinearLayout.LayoutParams(rewardContainerWidth, ViewGroup.LayoutParams.WRAP_CONTENT))
            if (showDividers) {
                container.addView(android.view.View(context).apply { setBackgroundColor(Color.LTGRAY) },
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1))
            }
        }
    }

    private fun createRewardView(entry: RewardEntry): LinearLayout =
        LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            if (entry.highlighted) {
                setBackgroundColor(HIGHLIGHT_COLOR)
            }
            addView(ImageView(context).apply { setImageResource(entry.reward) })
            addView(TextView(context).apply {
                text = entry.rewardCount.toString()
                gravity = Gravity.CENTER_HORIZONTAL
            })
        }

    private companion object {
        const val HIGHLIGHT_COLOR = 0x40FFD700
    }
}
