/*
 * Extends the base setHero so that, when present, the hero's skill-activation array is stored as
 * int values and its upgrade-order array as string values. A null hero or a missing array leaves
 * the earlier values.
 */
package com.dorrefen.bk.model;

import com.dorrefen.bk.model.server.BkServerPlayerHero;

public final class PlayerHeroUpdater extends HeroState {

	@Override
	public void setHero(BkServerPlayerHero hero) {
		super.setHero(hero);
		if ((hero != null ? hero.playerHeroSkillActivationArray : null) != null) {
			this.setIntValues(hero.playerHeroSkillActivationArray);
		}
		if (((hero != null) ? hero.playerHeroUpgradeOrderArray : null) != null) {
			this.setStringValues(hero.playerHeroUpgradeOrderArray);
		}
	}
}
