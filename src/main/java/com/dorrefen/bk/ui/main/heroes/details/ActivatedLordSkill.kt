/*
 * Skill state that pairs its skill with a Long activeTime value.
 */
package com.dorrefen.bk.ui.main.heroes.details

import com.dorrefen.bk.model.server.Skill

data class ActivatedLordSkill(
    override val skill: Skill,
    val activeTime: Long
) : LordSkillState()
