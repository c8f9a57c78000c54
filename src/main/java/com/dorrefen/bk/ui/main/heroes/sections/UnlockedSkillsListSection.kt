/*
 * Provides the header text and name for a skills section built through create, which takes an
 * untyped list and drops every element that is not a LordSkillState before passing the rest to the
 * parent.
 */
package com.dorrefen.bk.ui.main.heroes.sections

import app.section.Section
import app.support.StringIds
import com.dorrefen.bk.ui.main.heroes.details.LordSkillState

class UnlockedSkillsListSection private constructor(
    skills: List<*>,
    canStartSkill: Boolean,
) : UnlockedSkillsSection(skills.filterIsInstance<LordSkillState>(), canStartSkill) {

    override fun headerResId(): Int = StringIds.unlocked_skills

    override fun sectionName(): String = "UnlockedSkillsSection"

    companion object {
        fun create(skills: List<*>, canStartSkill: Boolean): Section =
            UnlockedSkillsListSection(skills, canStartSkill)
    }
}
