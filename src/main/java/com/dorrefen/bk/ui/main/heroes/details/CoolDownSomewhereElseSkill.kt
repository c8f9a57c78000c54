/*
 * Same fields as CoolDownLordSkill but a distinct type, so equality and when branches keep them
 * apart.
 */
package com.dorrefen.bk.ui.main.heroes.details

import com.dorrefen.bk.model.server.Skill
import com.dorrefen.common.model.BkDeviceDate

data class CoolDownSomewhereElseSkill(
    override val skill: Skill,
    val coolDownTime: BkDeviceDate
) : LordSkillState()
