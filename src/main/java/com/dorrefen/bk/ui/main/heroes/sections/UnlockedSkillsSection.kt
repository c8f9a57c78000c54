/*
 * Lists a lord's unlocked skills, one MainCell row per LordSkillState, with the subtitle,
 * selection state and start button chosen by the state's subtype. canStartSkill decides whether
 * start buttons appear, and only ActivatedLordSkill rows get a button that calls startSkillAction.
 * getItem returns NO_HEADER for active and cooling-down states instead of the state itself.
 * Instances come from create, or from subclasses through the protected constructor.
 */
package com.dorrefen.bk.ui.main.heroes.sections

import app.callback2.Action
import android.content.Context
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.main.heroes.details.ActiveLordSkill
import com.dorrefen.bk.ui.main.heroes.details.ActiveSomewhereElseSkill
import com.dorrefen.bk.ui.main.heroes.details.ActivatedLordSkill
import com.dorrefen.bk.ui.main.heroes.details.BlockedLordSkill
import com.dorrefen.bk.ui.main.heroes.details.CoolDownLordSkill
import com.dorrefen.bk.ui.main.heroes.details.CoolDownSomewhereElseSkill
import com.dorrefen.bk.ui.main.heroes.details.DisabledLordSkill
import com.dorrefen.bk.ui.main.heroes.details.LordSkillState
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import app.section.Section
import app.support.DrawableIds
import app.support.StringIds
import time.DurationFormatter
import app.errors.DateFormatter

/**
 * startSkillAction defaults to a no-op, so a subclass that leaves it out gets start buttons that
 * do nothing.
 */
open class UnlockedSkillsSection protected constructor(
    private val skills: List<LordSkillState>,
    private val canStartSkill: Boolean,
    private val startSkillAction: (ActivatedLordSkill) -> Unit = {}
) : Section() {

    // A cached singleton used for the formatted subtitles; the start button text is looked up
    // through getInstance() again instead.
    private val appContext = ResourceManager.getInstance()

    private fun onStartSkillClicked(skill: ActivatedLordSkill) {
        startSkillAction(skill)
    }

    // position indexes skills directly, so it must be in 0 until skills.size; context must not be
    // null because of the !! on the title.
    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val mainCell = cell as MainCell
        val item = skills[position]

        mainCell.setImageRes(item.skill.getUpgradeGroupId())
        mainCell.setTitleMulti(item.skill.getName(context!!), null)
        // When canStartSkill is true, every row first gets a start button with no action; the
        // ActivatedLordSkill branch below replaces it with one that starts the skill.
        if (canStartSkill) {
            val text = ResourceManager.getInstance().getString(StringIds.startSkillButtonText)
            mainCell.setImageButton(DrawableIds.startSkillIcon, text, null)
        }
        when (item) {
            is ActivatedLordSkill -> {
                if (canStartSkill) {
                    val text = ResourceManager.getInstance().getString(StringIds.startSkillButtonText)
                    mainCell.setImageButton(
                        DrawableIds.startSkillIcon,
                        text,
                        Action { onStartSkillClicked(item) }
                    )
                }
                // Instant skills get no duration subtitle.
                if (!item.skill.isInstant) {
                    mainCell.setSubtitle(
                        appContext.getFormattedStringFromContext(
                            context,
                            StringIds.skillDurationFormat,
                            DurationFormatter.format(item.activeTime)
                        )
                    )
                }
            }
            is ActiveLordSkill -> {
                if (!item.skill.isInstant) {
                    mainCell.setSubtitle(
                        appContext.getFormattedStringFromContext(
                            context,
                            StringIds.activeUntilFormat,
                            DateFormatter.format(context, item.activeUntil)
                        )
                    )
                }
                // Active and cooling-down rows are marked selected, whether the state belongs to
                // this lord or is active somewhere else.
                selectItem(position)
            }
            is ActiveSomewhereElseSkill -> {
                mainCell.setSubtitle(
                    appContext.getFormattedStringFromContext(
                        context,
                        StringIds.activeUntilFormat,
                        DateFormatter.format(context, item.activeUntil)
                    )
                )
                selectItem(position)
            }
            is CoolDownLordSkill -> {
                // The subtitle shows when the cooldown ends, formatted from coolDownTime by
                // DateFormatter.
                mainCell.setSubtitle(
                    appContext.getFormattedStringFromContext(
                        context,
                        StringIds.coolDownUntilFormat,
                        DateFormatter.format(context, item.coolDownTime)
                    )
                )
                selectItem(position)
            }
            is CoolDownSomewhereElseSkill -> {
                mainCell.setSubtitle(
                    appContext.getFormattedStringFromContext(
                        context,
                        StringIds.coolDownUntilFormat,
                        DateFormatter.format(context, item.coolDownTime)
                    )
                )
                selectItem(position)
            }
            is DisabledLordSkill -> {
                // Disabled skills still show a duration, taken here from activeTimeMillis.
                mainCell.setSubtitle(
                    appContext.getFormattedStringFromContext(
                        context,
                        StringIds.skillDurationFormat,
                        DurationFormatter.format(item.activeTimeMillis)
                    )
                )
            }
            is BlockedLordSkill -> {
                // Blocked skills show their description as the subtitle, and the whole cell is
                // disabled.
                mainCell.setSubtitleRes(context, item.descriptionRes)
                mainCell.setEnabled(false)
            }
        }
    }

    // Matches bindCell: the four states marked selected there return NO_HEADER, and every other
    // state is returned as is.
    override fun getItem(position: Int): Any? {
        val item = skills[position]
        if (item is ActiveLordSkill
            || item is ActiveSomewhereElseSkill
            || item is CoolDownLordSkill
            || item is CoolDownSomewhereElseSkill
        ) {
            return NO_HEADER
        }
        return item
    }

    override fun headerResId(): Int {
        return StringIds.unlockedSkillsHeader
    }

    override fun itemCount2(): Int {
        return skills.size
    }

    override fun cellClass(section: Int): Class<*> {
        // Every row uses MainCell whatever the section index, which the cast in bindCell relies
        // on.
        return MainCell::class.java
    }

    override fun sectionName(): String {
        return "UnlockedSkillsSection"
    }

    companion object {

        fun create(
            skills: List<LordSkillState>,
            canStartSkill: Boolean,
            startSkillAction: (ActivatedLordSkill) -> Unit
        ): UnlockedSkillsSection {
            return UnlockedSkillsSection(
                skills = skills,
                canStartSkill = canStartSkill,
                startSkillAction = startSkillAction
            )
        }

    }

}
