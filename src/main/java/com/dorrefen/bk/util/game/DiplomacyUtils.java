/*
 * Maps integer diplomacy levels to resource ids for icons, colors and strings, and to a bit mask
 * and a sort rank. Known levels are -1 through 5, and the color lookups also know 7. Most lookups
 * are switches that fall back to the enemy resource for any other negative value and to the
 * neutral one otherwise. The option lookup turns a GameOption into a level and reuses the icon
 * lookup.
 */
package com.dorrefen.bk.util.game;

import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.ui.main.gameoptions.GameOption;

import app.support.ColorRes;
import app.support.DrawableIds;
import app.support.StringIds;

/**
 * Get the resource ids necessary for the various diplomacy types.
 */
public abstract class DiplomacyUtils {

	/**
	 * Diplomacy levels from vassal down to enemy: 3, 2, 1, 0, -1.
	 */
	public static final int[] diplomacyLevels;

	static {
		// Ordered from vassal down to enemy; own (5) and member (4) are not listed, though the
		// lookups below accept them.
		diplomacyLevels = new int[]{
				3,
				2,
				1,
				0,
				-1
		};
	}

	/**
	 * Get the diplomacy icon for the specified diplomacy state.
	 *
	 * @param diplomacyType the diplomacy state
	 *
	 * @return resource
	 */
	public static int getDiplomacyTitleRes(int diplomacyType) {
		// Returns a drawable id. Unlisted values reach the default branch: -2 gives the enemy
		// icon, while 6 or 7 give the neutral one.
		switch (diplomacyType) {
			case -1:
				return DrawableIds.ic_diplomacy_enemy;
			case 5:
				return DrawableIds.ic_diplomacy_own;
			case 4:
				return DrawableIds.ic_diplomacy_member;
			case 3:
				return DrawableIds.ic_diplomacy_vassal;
			case 2:
				return DrawableIds.ic_diplomacy_alliance;
			case 1:
				return DrawableIds.ic_diplomacy_non_aggression;
			case 0:
				return DrawableIds.ic_diplomacy_neutral;
			default:
				if (diplomacyType < 0) {
					return DrawableIds.ic_diplomacy_enemy;
				}
				return DrawableIds.ic_diplomacy_neutral;
		}
	}

	/**
	 * Get the diplomacy icon for the specified diplomacy state based on option.
	 *
	 * @param option the diplomacy state
	 *
	 * @return resource
	 */
	public static int getDiplomacyOptionTitleRes(GameOption option) {
		// Each HERO_ option becomes its level and goes through getDiplomacyTitleRes, so both stay
		// in step; e.g. HERO_VASSAL becomes 3 and returns the vassal icon.
		switch (option) {
			case HERO_OWN:
				return getDiplomacyTitleRes(5);
			case HERO_MEMBERS:
				return getDiplomacyTitleRes(4);
			case HERO_VASSAL:
				return getDiplomacyTitleRes(3);
			case HERO_ALLY:
				return getDiplomacyTitleRes(2);
			case HERO_NON_AGGRESSION:
				return getDiplomacyTitleRes(1);
			case HERO_NEUTRAL:
				return getDiplomacyTitleRes(0);
			case HERO_ENEMIES:
				return getDiplomacyTitleRes(-1);
			default:
				// There is no fallback here: any option without its own case throws
				// DumbDeveloperException.
				throw new DumbDeveloperException("Diplomacy drawable doesn't set for option = " + option);
		}
	}


	/**
	 * Returns a ColorRes id. Like the text and label lookups it also maps level 7, and other
	 * values fall back as in getDiplomacyTitleRes.
	 */
	public static int getDiplomacyIconRes(int diplomacyType) {
		switch (diplomacyType) {
			case -1:
				return ColorRes.diplomacy_enemy;
			case 0:
				return ColorRes.diplomacy_neutral;
			case 1:
				return ColorRes.diplomacy_non_aggression;
			case 2:
				return ColorRes.diplomacy_alliance;
			case 3:
				return ColorRes.diplomacy_vassal;
			case 4:
				return ColorRes.diplomacy_member;
			case 5:
				return ColorRes.diplomacy_own;
			case 7:
				return ColorRes.diplomacy_applicant;
			default:
				if (diplomacyType < 0) {
					return ColorRes.diplomacy_enemy;
				}
				return ColorRes.diplomacy_neutral;
		}
	}


	/**
	 * Returns a ColorRes text color id; any negative unlisted value gives the enemy text color,
	 * any other the neutral one.
	 */
	public static int getDiplomacyTextRes(int diplomacyType) {
		switch (diplomacyType) {
			case -1:
				return ColorRes.diplomacy_enemy_text;
			case 0:
				return ColorRes.diplomacy_neutral_text;
			case 1:
				return ColorRes.diplomacy_non_aggression_text;
			case 2:
				return ColorRes.diplomacy_alliance_text;
			case 3:
				return ColorRes.diplomacy_vassal_text;
			case 4:
				return ColorRes.diplomacy_member_text;
			case 5:
				return ColorRes.diplomacy_own_text;
			case 7:
				return ColorRes.diplomacy_applicant;
			default:
				if (diplomacyType < 0) {
					return ColorRes.diplomacy_enemy_text;
				}
				return ColorRes.diplomacy_neutral_text;
		}
	}

	/**
	 * Agrees with getDiplomacyTextRes in every case except 0, which gives the neutral label color
	 * instead of the neutral text color.
	 */
	public static int getDiplomacyLabelRes(int diplomacyType) {
		switch (diplomacyType) {
			case -1:
				return ColorRes.diplomacy_enemy_text;
			case 0:
				return ColorRes.diplomacy_neutral_label;
			case 1:
				return ColorRes.diplomacy_non_aggression_text;
			case 2:
				return ColorRes.diplomacy_alliance_text;
			case 3:
				return ColorRes.diplomacy_vassal_text;
			case 4:
				return ColorRes.diplomacy_member_text;
			case 5:
				return ColorRes.diplomacy_own_text;
			case 7:
				return ColorRes.diplomacy_applicant;
			default:
				if (diplomacyType < 0) {
					return ColorRes.diplomacy_enemy_text;
				}
				return ColorRes.diplomacy_neutral_text;
		}
	}

	/**
	 * Returns a StringIds id, so the result is a string resource; 7 has no case here and falls to
	 * neutral.
	 */
	public static int getDiplomacyColorRes(int diplomacyType) {
		switch (diplomacyType) {
			case -1:
				return StringIds.diplomacy_enemy;
			case 0:
				return StringIds.diplomacy_neutral;
			case 1:
				return StringIds.diplomacy_non_aggression;
			case 2:
				return StringIds.diplomacy_alliance;
			case 3:
				return StringIds.diplomacy_vassal;
			case 4:
				return StringIds.diplomacy_member;
			case 5:
				return StringIds.diplomacy_own;
			default:
				if (diplomacyType < 0) {
					return StringIds.diplomacy_enemy;
				}
				return StringIds.diplomacy_neutral;
		}
	}

	/**
	 * Gives each level its own hex digit, so masks of several levels can be OR-ed into one int and
	 * tested with AND; e.g. own and member give 0x00000011. Any unlisted value, 7 included,
	 * returns -1, whose bits are all set.
	 */
	public static int getDiplomacyMask(int diplomacyType) {
		switch (diplomacyType) {
			case -1:
				return 0x01000000;
			case 0:
				return 0x00100000;
			case 1:
				return 0x00010000;
			case 2:
				return 0x00001000;
			case 3:
				return 0x00000100;
			case 4:
				return 0x00000010;
			case 5:
				return 0x00000001;
			default:
				return -1;
		}
	}

	/**
	 * Ranks enemy 1, vassal 2, alliance 3, non-aggression 4, member 5, own 6; neutral, 7 and any
	 * other value share rank 0, the lowest.
	 */
	public static int getDiplomacyRank(int diplomacyType) {
		switch (diplomacyType) {
			case -1:
				return 1;
			case 3:
				return 2;
			case 2:
				return 3;
			case 1:
				return 4;
			case 4:
				return 5;
			case 5:
				return 6;
			default:
				return 0;
		}
	}
}
