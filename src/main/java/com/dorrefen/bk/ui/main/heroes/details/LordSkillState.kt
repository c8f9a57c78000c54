/*
 * Sealed base whose subclasses each supply a skill, so when expressions over it can be exhaustive.
 */
package com.dorrefen.bk.ui.main.heroes.details

import com.dorrefen.bk.model.server.Skill

sealed class LordSkillState {

    abstract val skill: Skill
}
