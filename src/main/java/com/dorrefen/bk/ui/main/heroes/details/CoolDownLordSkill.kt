/*
 * Skill state pairing its skill with a BkDeviceDate giving coolDownTime.
 */
package com.dorrefen.bk.ui.main.heroes.details

import com.dorrefen.bk.model.server.Skill
import com.dorrefen.common.model.BkDeviceDate

data class CoolDownLordSkill(
    override val skill: Skill,
    val coolDownTime: BkDeviceDate
) : LordSkillState()
