/*
 * Skill state pairing its skill with a Long activeTimeMillis value.
 */
package com.dorrefen.bk.ui.main.heroes.details

import com.dorrefen.bk.model.server.Skill

data class DisabledLordSkill(
    override val skill: Skill,
    val activeTimeMillis: Long
) : LordSkillState()
