/*
 * Groups weekly quest rewards into gauge points keyed by the activity points each reward needs,
 * and tracks the highest such threshold. It also supplies the localized title and text through
 * fixed translation keys. Callers add rewards one at a time, may then sort the gauges in ascending
 * order, and read the same live list from getGauges.
 */
package app.events.presenter

import android.content.Context
import app.events3.ServerEvent
import app.translation.ResourceProvider
import app.rewards.EventProgress
import com.dorrefen.bk.model.server.BkServerActivityPointReward
import com.dorrefen.bk.view.BkGaugeView

class WeeklyQuestDataHolder(private val localizationManager: ResourceProvider) {

    private val title = "EventTitleWeeklyQuest"
    private val text = "EventTextWeeklyQuest"
    private val gauges = ArrayList<BkGaugeView.RewardItem>()

    private var maxProgress = 0

    fun addReward(serverReward: BkServerActivityPointReward) {
        // Rewards with the same threshold share one gauge. For example, two rewards needing 50
        // points both land in the gauge with value 50.
        var gauge = gauges.firstOrNull { it.value == serverReward.activityPointsNeeded }
        if (gauge == null) {
            gauge = BkGaugeView.RewardItem(serverReward.activityPointsNeeded)
            gauges.add(gauge)
        }
        val map =
            ServerEvent.filterRewardKeys(mapOf(Pair(serverReward.content, serverReward.amount)))
        // If no rewards are built, the gauge is still kept, with nothing added for this reward.
        val rewards: EventProgress? = ServerEvent.buildRewards(map, false)
        rewards?.let { gauge.rewards.add(it) }
        // maxProgress only grows: adding thresholds 50, 100 and 75 leaves it at 100.
        if (gauge.value > maxProgress) {
            maxProgress = gauge.value
        }
    }

    fun getText(context: Context, questCount: Int): String {
        // questCount is passed in text form as the single format argument.
        return localizationManager.formatWithArgs(context, text, listOf(questCount.toString())).toString()
    }

    fun getTitle(context: Context?): CharSequence? {
        return localizationManager.getTranslation(context, title)
    }

    fun getMaxProgress(): Int {
        return maxProgress
    }

    fun getGauges(): ArrayList<BkGaugeView.RewardItem> {
        return gauges
    }

    fun sortGauges() {
        // Sorts in ascending order of threshold. A list of zero or one gauge is left as it is.
        if (gauges.size > 1) {
            gauges.sortWith(GaugeComparator())
        }
    }

    private class GaugeComparator : Comparator<BkGaugeView.RewardItem> {
        override fun compare(o1: BkGaugeView.RewardItem, o2: BkGaugeView.RewardItem): Int {
            return o1.value.compareTo(o2.value)
        }
    }
}
