/*
 * Skill state carrying an Int descriptionRes alongside the blocked skill.
 */
package com.dorrefen.bk.ui.main.heroes.details

import com.dorrefen.bk.model.server.Skill

data class BlockedLordSkill(
    override val skill: Skill,
    val descriptionRes: Int
) : LordSkillState()
