/*
 * Skill state pairing its skill with a BkDeviceDate giving activeUntil.
 */
package com.dorrefen.bk.ui.main.heroes.details

import com.dorrefen.bk.model.server.Skill
import com.dorrefen.common.model.BkDeviceDate

data class ActiveLordSkill(
    override val skill: Skill,
    val activeUntil: BkDeviceDate
) : LordSkillState()
