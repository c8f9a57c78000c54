/*
 * Splits a hero's skills into perks. Setting and function skills are copied into a new list,
 * modifier skills contribute only their non-zero modifier ids, and skills of any other subclass
 * are ignored.
 */
package com.dorrefen.bk.model

import com.dorrefen.bk.model.server.Skill
import com.dorrefen.bk.util.collections.ArrayUtils
import app.model.collections.AbstractModelList

class SkillList(capacity: Int) : AbstractModelList<Skill>(capacity) {
    fun getPerks(): HeroPerks {
        val modifierIdList = mutableListOf<Int>()
        val skills = SkillList(0)

        for (skill in this) {
            when (skill.subclass) {
                "SettingAlternativeSkill",
                "FunctionSkill",
                "SettingModificationSkill" ->
                    skills.addObject(skill)

                "ModifierSkill" -> {
                    // A modifier of 0 is skipped, so it never reaches the id array.
                    if (skill.modifier != 0) {
                        modifierIdList.add(skill.modifier)
                    }
                }
            }
        }

        val modifierIds = ArrayUtils.toIntArray(modifierIdList)
        return HeroPerks(skills, modifierIds)
    }

    companion object

    data class HeroPerks(val skillsList: SkillList, val modifierIds: IntArray)
}
