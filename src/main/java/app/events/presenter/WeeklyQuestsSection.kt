/*
 * Builds the weekly quests section: an optional leading header row summarizing quest progress
 * against the largest reward threshold, followed by one row per weekly reward event. Every
 * position-based method subtracts a one-row offset when the header is shown, so binding, payload
 * and clicks all map to the same event. Clicking the header opens the weekly quests dialog, and
 * any other row opens its event. The section header carries a help menu that runs openHelpshift.
 */
package app.events.presenter

import android.content.Context
import android.view.MenuItem
import app.callback2.Action
import app.callback2.ResultCallback
import app.section.Section
import app.support.DrawableIds
import app.support.MenuResources
import app.support.StringIds
import app.ui.base.MenuConfig
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.common.model.BkDeviceDate
import game.text.StringUtils
import kotlin.math.min
import tutorial.TutorialTag

class WeeklyQuestsSection(
    private val date: BkDeviceDate?,
    private val weeklyRewardEvents: List<EventItem>,
    private val questCount: Int,
    private val weeklyQuestDataHolder: WeeklyQuestDataHolder,
    sortingOption: String,
    private val openWeeklyQuestsDialog: Action,
    private val openEvent: ResultCallback<EventItem>,
    private val openHelpshift: Action
) : Section() {

    /**
     * The weekly quest header row is shown only for a valid date and when the claimable sorting option is not selected.
     */
    private val showHeader = date?.isValid() == true && sortingOption != "CLAIMABLE_OPTION"

    init {
        setSelectionListener { position -> handleRowClick(position) }
    }

    private fun handleRowClick(position: Int) {
        // Offset example: with the header and three events there are four rows, and position 2
        // opens the event at index 1. Without the header, position 2 opens index 2.
        val offset = if (showHeader) 1 else 0
        if (showHeader && position == 0) {
            openWeeklyQuestsDialog.call()
        } else {
            openEvent.onResult(weeklyRewardEvents[position - offset])
        }
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val mainCell = cell as MainCell
        if (position == 0 && showHeader) {
            // header
            val resourceManager = ResourceManager.getInstance()
            mainCell.setTitle(weeklyQuestDataHolder.getTitle(context) ?: "")
            mainCell.setImageRes(DrawableIds.weeklyQuestIcon)
            // Progress is capped at the largest threshold. For example, questCount 12 with a
            // maximum of 10 shows 10 of 10.
            val current = resourceManager
                .formatNumberWithSeparator(min(questCount, weeklyQuestDataHolder.getMaxProgress()).toLong())
            val max = resourceManager
                .formatNumberWithSeparator(weeklyQuestDataHolder.getMaxProgress().toLong())
            val currentOfMax = resourceManager.getFormattedStringFromContext(context, StringIds.weeklyQuestProgress, current, max)

            // Combines the progress text with the time remaining. date is non-null here because
            // showHeader requires a valid date.
            val title = resourceManager.getFormattedStringFromContext(context, StringIds.textWithTime, currentOfMax, date?.formatRemaining())
            mainCell.setSubtitleMultiText(title)

            // select weekly quest header if period is active
            if (date?.after(BkDeviceDate.now()) == true) {
                selectItem(position)
            }
        } else {
            val offset = if (showHeader) 1 else 0
            val eventHolder = weeklyRewardEvents[position - offset]

            // Passes true for every row but the last, and itemCount2 counts the header row.
            mainCell.setContentVisible(position < itemCount2() - 1, true)
            mainCell.setSubtitle(eventHolder.subtitle)
            mainCell.setImageRes(eventHolder.category)
            // Completed events with no rewards for their state get the warning prefix and the
            // INVALID type. All completed events get the completed icon.
            if (eventHolder.isCompleted) {
                val invalidCondition = eventHolder.trackableEvent.getRewards(eventHolder.state)
                if (invalidCondition == null || invalidCondition.isEmpty()) {
                    mainCell.setTitle("⚠ " + eventHolder.title, ICell.TextType.INVALID)
                } else {
                    mainCell.setTitle(eventHolder.title)
                }
                mainCell.setRightImage(DrawableIds.completedIcon)
            } else {
                mainCell.setTitle(eventHolder.title)
            }
            mainCell.setTag(TutorialTag.ofTask(eventHolder.trackableEvent))
        }
    }

    override fun getItem(position: Int): Any? {
        if (position == 0 && showHeader) {
            // header
            return if (date?.after(BkDeviceDate.now()) == true) {
                NO_HEADER
            } else {
                StringUtils.getJoinedString(questCount, weeklyQuestDataHolder.getMaxProgress())
            }
        }
        val offset = if (showHeader) 1 else 0
        return weeklyRewardEvents[position - offset]
    }

    override fun headerResId(): Int = StringIds.weeklyQuests
    /**
     * Adds one row for the header when it is shown.
     */
    override fun itemCount2(): Int = weeklyRewardEvents.size + if (showHeader) 1 else 0
    override fun cellClass(position: Int): Class<out ICell> = MainCell::class.java
    override fun sectionName(): String = "WeeklyQuestsSection"

    override fun headerCell(): MenuConfig {
        return MenuConfig(MenuResources.helpMenu) { onHelpMenuItem(it) }
    }

    /**
     * Every menu item opens help and returns true, so no item is told apart by its id.
     */
    private fun onHelpMenuItem(item: MenuItem): Boolean {
        openHelpshift.call()
        return true
    }
}
