/*
 * Same fields as ActiveLordSkill but a distinct type, so equality and when branches keep them
 * apart.
 */
package com.dorrefen.bk.ui.main.heroes.details

import com.dorrefen.bk.model.server.Skill
import com.dorrefen.common.model.BkDeviceDate

data class ActiveSomewhereElseSkill(
    override val skill: Skill,
    val activeUntil: BkDeviceDate
) : LordSkillState()
