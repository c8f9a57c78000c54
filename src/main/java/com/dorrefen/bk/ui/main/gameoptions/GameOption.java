/*
 * Catalogue of game settings. Each constant carries its Group, a text resource, an optional icon,
 * a default-enabled flag, and either a preferences key or a push bit. Availability is decided on
 * every call by isAvailable, which feature-gated constants override to read flags from the current
 * GameSession2 default values, so an option can appear or vanish as those values change.
 * Push-style constants derive their key from the PUSH group name plus their bit, and isPush
 * recognizes them by that bit. The nested Group enum supplies section titles, optional footers, a
 * toolbar flag and which sections count as notifications.
 */
package com.dorrefen.bk.ui.main.gameoptions;

import androidx.annotation.NonNull;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.DefaultValues;

import app.support.DrawableIds;
import app.support.GameSession;
import app.support.PermissionRes;
import app.support.StringIds;

public enum GameOption {
	/**
	 * Uses the key-plus-icon constructor, so it is default-enabled and, with no override, always
	 * available.
	 */
	SOUND(Group.GENERAL, StringIds.sound, "sound", DrawableIds.ic_sound),
	/**
	 * No icon argument, so getIconResource returns 0 for this option.
	 */
	LANGUAGE(Group.GENERAL, StringIds.change_language,"change_language") {
		@Override
		public boolean isAvailable() {
			return GameSession2.getInstance().getDefaultValues().featureInGameLanguageChange;
		}
	},
	/**
	 * The trailing false makes this option default to disabled.
	 */
	UTC_TIME(Group.GENERAL, StringIds.utc_time, "utc_time", DrawableIds.ic_utc_time, false) {
		@Override
		public boolean isAvailable() {
			return GameSession2.getInstance().getDefaultValues().featureDisplayTimeUTC;
		}
	},
	APP_ICON(Group.GENERAL, StringIds.appearance,"appearance") {
		@Override
		public boolean isAvailable() {
			return GameSession2.getInstance().getDefaultValues().featureIconChanger;
		}
	},

	DAILY_REWARD(Group.DAILY_REWARDS,
		StringIds.daily_reward,
		"daily_reward_key",
		DrawableIds.ic_daily_reward) {
		@Override
		public boolean isAvailable() {
			return GameSession2.getInstance().getDefaultValues().featureDailyReward;
		}
	},

	/**
	 * Requires GameSession.animationsSupported as well as the event-notification feature flag,
	 * unlike the other hint options.
	 */
	HINTS_EVENT_HINTS(Group.HINTS, StringIds.event_hints, "areEventHintsEnabled", DrawableIds.ic_event_hints) {
		@Override
		public boolean isAvailable() {
			return GameSession.animationsSupported && GameSession2.getInstance().getDefaultValues().featureEventNotification;
		}
	},
	/**
	 * No override, so always available and default-enabled.
	 */
	HINTS_ACTION_FEEDBACK(Group.HINTS, StringIds.action_feedback,  "areActionFeedbackEnabled", DrawableIds.ic_action_feedback),
	HINTS_ACTION_HINTS(Group.HINTS, StringIds.action_hints,  "areActionHintsEnabled", DrawableIds.ic_action_hints) {
		@Override
		public boolean isAvailable() {
			return GameSession2.getInstance().getDefaultValues().featureInGameNotifications;
		}
	},
	POLITICAL_MAP_LEGEND(Group.HINTS,
		StringIds.political_map_legend,
		"political_map_legend",
		DrawableIds.ic_political_map_legend) {
		@Override
		public boolean isAvailable() {
			return GameSession2.getInstance().getDefaultValues().featurePoliticalMapLegend;
		}
	},
	POLITICAL_MAP_COUNTRIES(Group.HINTS,
		StringIds.political_map_countries,
		"political_map_countries",
		DrawableIds.ic_political_map_countries) {
		@Override
		public boolean isAvailable() {
			return GameSession2.getInstance().getDefaultValues().featureCountryPoliticalMap;
		}
	},

	/**
	 * The three-argument icon constructor passes a null key, so gemstone options have no
	 * preferences key; each needs the gemstone switch plus its own feature flag.
	 */
	GEMSTONE_RUBY(Group.GEMSTONE, StringIds.ruby, DrawableIds.ic_ruby) {
		@Override
		public boolean isAvailable() {
			DefaultValues defaultValues = GameSession2.getInstance().getDefaultValues();
			return defaultValues.featureGemstoneEventSwitch && defaultValues.featureRuby;
		}
	},
	GEMSTONE_SAPPHIRE(Group.GEMSTONE, StringIds.sapphire, DrawableIds.ic_sapphire) {
		@Override
		public boolean isAvailable() {
			DefaultValues defaultValues = GameSession2.getInstance().getDefaultValues();
			return defaultValues.featureGemstoneEventSwitch && defaultValues.featureSapphire;
		}
	},
	GEMSTONE_EMERALD(Group.GEMSTONE, StringIds.emerald, DrawableIds.ic_emerald) {
		@Override
		public boolean isAvailable() {
			DefaultValues defaultValues = GameSession2.getInstance().getDefaultValues();
			return defaultValues.featureGemstoneEventSwitch && defaultValues.featureEmerald;
		}
	},
	/**
	 * Gated on featureEventShop rather than a gemstone-specific flag.
	 */
	GEMSTONE_EVENT_PIECE(Group.GEMSTONE, StringIds.event_piece, DrawableIds.ic_event_piece) {
		@Override
		public boolean isAvailable() {
			DefaultValues defaultValues = GameSession2.getInstance().getDefaultValues();
			return defaultValues.featureGemstoneEventSwitch && defaultValues.featureEventShop;
		}
	},

	ANIMATIONS_GENERAL(Group.ANIMATIONS, StringIds.animations, "areAnimationsEnabled", DrawableIds.ic_animations) {
		@Override
		public boolean isAvailable() {
			return GameSession.animationsSupported;
		}
	},
	/**
	 * Also requires the troop_movement_animations permission resource to read true through
	 * ResourceManager.
	 */
	ANIMATIONS_TROOP_MOVEMENTS(Group.ANIMATIONS, StringIds.troop_movement_animations, "areTroopMovementAnimationEnabled", DrawableIds.ic_troop_movements) {
		@Override
		public boolean isAvailable() {
			return GameSession.animationsSupported
				&& ResourceManager.getInstance().getBoolean2(PermissionRes.troop_movement_animations);
		}
	},

	/**
	 * Available when either map-painting flag is set; this is the only isAvailable here that
	 * combines flags with OR.
	 */
	POLITICAL_MAP_DIPLOMACY(Group.DIPLOMACY_AREA_MAP, StringIds.political_map_diplomacy, "political_map_diplomacy", DrawableIds.ic_political_map_diplomacy) {
		@Override
		public boolean isAvailable() {
			return GameSession2.getInstance().getDefaultValues().featureMapPainting ||
				GameSession2.getInstance().getDefaultValues().featureMapPaintingRegions;
		}
	},

	/**
	 * All seven hero options share this two-flag check; only HERO_OWN defaults to enabled, and the
	 * rest pass false.
	 */
	HERO_OWN(Group.HERO_MAP, StringIds.hero_own, "hero_own") {
		@Override
		public boolean isAvailable() {
			return GameSession2.getInstance().getDefaultValues().featureHeroes &&
				GameSession2.getInstance().getDefaultValues().featureHeroesMap;
		}
	},

	HERO_VASSAL(Group.HERO_MAP, StringIds.hero_vassal, "hero_vassal", false) {
		@Override
		public boolean isAvailable() {
			return GameSession2.getInstance().getDefaultValues().featureHeroes &&
				GameSession2.getInstance().getDefaultValues().featureHeroesMap;
		}
	},

	HERO_MEMBERS(Group.HERO_MAP, StringIds.hero_members, "hero_members", false) {
		@Override
		public boolean isAvailable() {
			return GameSession2.getInstance().getDefaultValues().featureHeroes &&
				GameSession2.getInstance().getDefaultValues().featureHeroesMap;
		}
	},

	HERO_ALLY(Group.HERO_MAP, StringIds.hero_ally, "hero_ally", false) {
		@Override
		public boolean isAvailable() {
			return GameSession2.getInstance().getDefaultValues().featureHeroes &&
				GameSession2.getInstance().getDefaultValues().featureHeroesMap;
		}
	},

	HERO_NON_AGGRESSION(Group.HERO_MAP, StringIds.hero_non_aggression, "hero_non_aggression", false) {
		@Override
		public boolean isAvailable() {
			return GameSession2.getInstance().getDefaultValues().featureHeroes &&
				GameSession2.getInstance().getDefaultValues().featureHeroesMap;
		}
	},

	HERO_NEUTRAL(Group.HERO_MAP, StringIds.hero_neutral, "hero_neutral", false) {
		@Override
		public boolean isAvailable() {
			return GameSession2.getInstance().getDefaultValues().featureHeroes &&
				GameSession2.getInstance().getDefaultValues().featureHeroesMap;
		}
	},

	HERO_ENEMIES(Group.HERO_MAP, StringIds.hero_enemies, "hero_enemies", false) {
		@Override
		public boolean isAvailable() {
			return GameSession2.getInstance().getDefaultValues().featureHeroes &&
				GameSession2.getInstance().getDefaultValues().featureHeroesMap;
		}
	},

	SWIPE_ACTION(Group.NAVIGATIONS, StringIds.swipe_actions, "areSwipeActionsNavigationEnabled", DrawableIds.ic_swipe_actions) {
		@Override
		public boolean isAvailable() {
			return GameSession2.getInstance().getDefaultValues().featureImprovedHabitatSwipe;
		}
	},

	/**
	 * Default-enabled stated explicitly with true, which matches the field's initial value.
	 */
	THIRD_PARTY_DATA_SHARING(Group.ADVERTISEMENTS, StringIds.third_party_data_sharing, "areThirdPartyDataSharingEnabled", DrawableIds.ic_data_sharing, true),

	EXTENDED_LINKS(Group.LINKS, StringIds.extended_links, "isExtendedLinkEnabled", DrawableIds.ic_extended_links),

	/**
	 * Both anniversary image options are gated on the same flag and default to disabled.
	 */
	UNIT_ANNIVERSARY_IMAGES(Group.CLASSIC_IMAGES, StringIds.anniversary_unit_images, "anniversaryUnitImages", DrawableIds.ic_anniversary_units, false) {
		@Override
		public boolean isAvailable() {
			return GameSession2.getInstance().getDefaultValues().featureAnniversaryImagesSetting;
		}
	},

	BUILDING_ANNIVERSARY_IMAGES(Group.CLASSIC_IMAGES, StringIds.anniversary_building_images, "anniversaryBuildingImages", DrawableIds.ic_anniversary_buildings, false) {
		@Override
		public boolean isAvailable() {
			return GameSession2.getInstance().getDefaultValues().featureAnniversaryImagesSetting;
		}
	},

	ALTERNATIVE_BUILDING_LIST(Group.ALTERNATIVE_MENUS, StringIds.alternative_building_list, "alternative_building_list", DrawableIds.ic_building_list, false) {
		@Override
		public boolean isAvailable() {
			return GameSession2.getInstance().getDefaultValues().featureBuildingListImprovement;
		}
	},

	/**
	 * Castle notification options use ordinary string keys, not push bits, so isPush is false for
	 * them.
	 */
	CASTLE_NOTIFICATION_MISSION(Group.CASTLE_NOTIFICATIONS,
		StringIds.notification_mission,
		"notification_mission",
		DrawableIds.ic_mission),

	CASTLE_NOTIFICATION_BUILDING(Group.CASTLE_NOTIFICATIONS,
		StringIds.notification_building,
		"notification_building",
		DrawableIds.ic_building),

	CASTLE_NOTIFICATION_KNOWLEDGE(Group.CASTLE_NOTIFICATIONS,
		StringIds.notification_knowledge,
		"notification_knowledge",
		DrawableIds.ic_knowledge),

	CASTLE_NOTIFICATION_UNIT(Group.CASTLE_NOTIFICATIONS,
		StringIds.notification_unit,
		"notification_unit",
		DrawableIds.ic_unit),

	CASTLE_NOTIFICATION_TRANSIT(Group.CASTLE_NOTIFICATIONS,
		StringIds.notification_transit,
		"notification_transit",
		DrawableIds.ic_transit),

	CASTLE_NOTIFICATION_STOCK(Group.CASTLE_NOTIFICATIONS,
		StringIds.notification_resource_stock,
		"notification_resource_stock",
		DrawableIds.ic_resource_stock),

	BATTLE_NOTIFICATION_BATTLE_FOUGHT(Group.BATTLE_NOTIFICATIONS,
		StringIds.notification_battle,
		"notification_battle",
		DrawableIds.ic_battle),

	/**
	 * An integer third argument selects the push constructor. This option stores its preference
	 * under PUSH32 and reports isPush true even though its group is BATTLE_NOTIFICATIONS.
	 */
	BATTLE_PUSH_HABITAT_CONQUERED(Group.BATTLE_NOTIFICATIONS,
		StringIds.push_habitat_conquered, 32,
		DrawableIds.ic_habitat_conquered),

	BATTLE_PUSH_HABITAT_LOST(Group.BATTLE_NOTIFICATIONS,
		StringIds.push_habitat_lost, 16,
		DrawableIds.ic_habitat_lost),

	BATTLE_PUSH_ATTACK_WARNING(Group.BATTLE_NOTIFICATIONS,
		StringIds.push_attack_warning,  1,
		DrawableIds.ic_attack_warning),

	BATTLE_PUSH_SPY_CAUGHT(Group.BATTLE_NOTIFICATIONS,
		StringIds.push_spy_caught,  4,
		DrawableIds.ic_spy_caught),

	/**
	 * The three region push options are offered only when featureRegion is set.
	 */
	ALLIANCE_PUSH_REGION_CAPTURED(Group.ALLIANCE_NOTIFICATIONS,
		StringIds.push_region_captured, 4096,
		DrawableIds.ic_region_captured) {
		@Override
		public boolean isAvailable() {
			return GameSession2.getInstance().getDefaultValues().featureRegion;
		}
	},

	ALLIANCE_PUSH_REGION_PENDING(Group.ALLIANCE_NOTIFICATIONS,
		StringIds.push_region_pending, 8192,
		DrawableIds.ic_region_pending) {
		@Override
		public boolean isAvailable() {
			return GameSession2.getInstance().getDefaultValues().featureRegion;
		}
	},

	ALLIANCE_PUSH_REGION_LOST(Group.ALLIANCE_NOTIFICATIONS,
		StringIds.push_region_lost, 16384,
		DrawableIds.ic_region_lost) {
		@Override
		public boolean isAvailable() {
			return GameSession2.getInstance().getDefaultValues().featureRegion;
		}
	},

	ALLIANCE_PUSH_RESERVATION_ACCEPTED(Group.ALLIANCE_NOTIFICATIONS,
		StringIds.push_reservation_accepted, 256,
		DrawableIds.ic_reservation_accepted),

	ALLIANCE_PUSH_RESERVATION_ASSIGNED(Group.ALLIANCE_NOTIFICATIONS,
		StringIds.push_reservation_assigned, 512,
		DrawableIds.ic_reservation_assigned),

	ALLIANCE_PUSH_ALLIANCE_HELP(Group.ALLIANCE_NOTIFICATIONS,
		StringIds.push_alliance_help, 8,
		DrawableIds.ic_alliance_help),

	ALLIANCE_PUSH_SUPPORT_BRIDGE(Group.ALLIANCE_NOTIFICATIONS,
		StringIds.push_support_bridge, 1024,
		DrawableIds.ic_support_bridge),

	/**
	 * 98304 has two bits set (32768 and 65536), unlike the single-bit values above; its key is
	 * still built from the whole number, giving PUSH98304.
	 */
	ALLIANCE_PUSH_TOURNAMENTS(Group.ALLIANCE_NOTIFICATIONS,
		StringIds.push_alliance_tournaments, 98304,
		DrawableIds.ic_alliance_tournaments) {
		@Override
		public boolean isAvailable() {
			return GameSession2.getInstance().getDefaultValues().featureAllianceTournaments;
		}
	},

	/**
	 * Needs both the gift-notification flag and the daily reward feature, and shares its icon with
	 * DAILY_REWARD.
	 */
	PLAYER_NOTIFICATION_DAILY_REWARD(Group.PLAYER_NOTIFICATIONS,
		StringIds.notification_daily_reward,
		"notification_daily_reward",
		DrawableIds.ic_daily_reward) {
		@Override
		public boolean isAvailable() {
			return GameSession2.getInstance().getDefaultValues().featureGiftNotifications
				&& GameSession2.getInstance().getDefaultValues().featureDailyReward;
		}
	},

	PLAYER_NOTIFICATION_FREE_GIFT(Group.PLAYER_NOTIFICATIONS,
		StringIds.notification_free_gift,
		"notification_free_gift",
		DrawableIds.ic_free_gift) {
		@Override
		public boolean isAvailable() {
			return GameSession2.getInstance().getDefaultValues().featureGiftNotifications
				&& GameSession2.getInstance().getDefaultValues().featureActivityGift;
		}
	},

	PLAYER_NOTIFICATION_FORTRESS_BUILT(Group.PLAYER_NOTIFICATIONS,
		StringIds.notification_fortress_built,
		"notification_fortress_built",
		DrawableIds.ic_fortress_built),

	PLAYER_NOTIFICATION_CITY_BUILT(Group.PLAYER_NOTIFICATIONS,
		StringIds.notification_city_built,
		"notification_city_built",
		DrawableIds.ic_city_built),

	PLAYER_NOTIFICATION_METROPOLIS_BUILT(Group.PLAYER_NOTIFICATIONS,
		StringIds.notification_metropolis_built,
		"notification_metropolis_built",
		DrawableIds.ic_metropolis_built),

	PLAYER_NOTIFICATION_HERO_SKILL_REMINDER(Group.PLAYER_NOTIFICATIONS,
		StringIds.notification_hero_skill_reminder,
		"notification_hero_skill_reminder",
		DrawableIds.ic_hero_skill_reminder) {
		@Override
		public boolean isAvailable() {
			return GameSession2.getInstance().getDefaultValues().featureSkillReminder;
		}
	},

	/**
	 * 393216 also sets two bits (131072 and 262144), and 1572864 below sets 524288 and 1048576.
	 */
	PLAYER_PUSH_PLAYER_TOURNAMENTS(Group.PLAYER_NOTIFICATIONS,
		StringIds.push_player_tournaments, 393216,
		DrawableIds.ic_player_tournaments) {
		@Override
		public boolean isAvailable() {
			return GameSession2.getInstance().getDefaultValues().featurePlayerTournaments;
		}
	},


	PLAYER_PUSH_EVENT_BUILDINGS(Group.PLAYER_NOTIFICATIONS,
		StringIds.push_event_buildings, 1572864,
		DrawableIds.ic_event_buildings) {
		@Override
		public boolean isAvailable() {
			return GameSession2.getInstance().getDefaultValues().featureEventShopNotification;
		}
	},

	/**
	 * Both general push options have no override and are always available.
	 */
	GENERAL_PUSH_NEW_MESSAGE(Group.GENERAL_NOTIFICATIONS,
		StringIds.push_new_message, 2,
		DrawableIds.ic_new_message),

	GENERAL_PUSH_GUEST_ACCOUNT(Group.GENERAL_NOTIFICATIONS,
		StringIds.push_guest_account, 2048,
		DrawableIds.ic_guest_account),;

	/**
	 * String resource id for the label; every constructor sets it through the three-argument one.
	 */
	protected final int mItemTextResource;
	protected int mItemTextDescription = 0;
	/**
	 * Null for gemstone options; for push options it is PUSH followed by the bit.
	 */
	protected final String mPreferencesKey;
	private final @NonNull
	Group mGroup;
	/**
	 * Zero unless the push constructor ran, and isPush relies on that.
	 */
	private int mPushBit = 0;
	/**
	 * True unless a constructor receives false.
	 */
	private boolean mIsDefEnabled = true;
	/**
	 * 0 when no icon was given, as for LANGUAGE, APP_ICON and the hero options.
	 */
	private int mIconResource = 0;

	/**
	 * Base constructor that every other constructor delegates to; it alone sets the final fields.
	 */
	GameOption(Group group, int itemText, String key) {
		mItemTextResource = itemText;
		mGroup = group;
		mPreferencesKey = key;
	}

	GameOption(Group group, int itemText, String key, boolean isDefEnabled) {
		this(group, itemText, key);
		mIsDefEnabled = isDefEnabled;
	}

	GameOption(Group group, int itemText, String key, int icon) {
		this(group, itemText, key);
		mIconResource = icon;
	}

	/**
	 * Told apart from the push constructor only by argument count; it passes a null key.
	 */
	GameOption(Group group, int itemText, int icon) {
		this(group, itemText, null);
		mIconResource = icon;
	}

	GameOption(Group group, int itemText, String key, int icon, boolean isDefEnabled) {
		this(group, itemText, key);
		mIsDefEnabled = isDefEnabled;
		mIconResource = icon;
	}

	// Push options store their preference under the PUSH group name followed by the push bit.
	GameOption(Group group, int itemText, int pushBit, int icon) {
		// Renaming Group.PUSH would change the preferences key of every push option.
		this(group, itemText, Group.PUSH.name() + pushBit);
		mPushBit = pushBit;
		mIconResource = icon;
	}

	public Group getGroup() {
		return mGroup;
	}

	public int getIconResource() {
		return mIconResource;
	}

	public int getItemTextDescription() {
		return mItemTextDescription;
	}

	public int getItemTextResource() {
		return mItemTextResource;
	}

	public String getPreferencesKey() {
		return mPreferencesKey;
	}

	public int getPushBit() {
		return mPushBit;
	}

	public boolean isDefaultEnabled() {
		return mIsDefEnabled;
	}

	/**
	 * Default for constants without an override; overrides read GameSession2 on each call, so
	 * results are not cached.
	 */
	public boolean isAvailable() {
		return true;
	}

	public boolean isGemstone() {
		return mGroup == Group.GEMSTONE;
	}

	/**
	 * No constant here is in Group.PUSH, so in practice this is true exactly for options built
	 * with a push bit.
	 */
	public boolean isPush() {
		return mGroup == Group.PUSH || mPushBit != 0;
	}

	/**
	 * Section descriptors for options: a name resource, an optional footer resource and a toolbar
	 * flag.
	 */
	public enum Group {
		GENERAL(StringIds.group_general),

		PUSH(StringIds.group_push, true),

		HINTS(StringIds.group_hints),

		ANIMATIONS(StringIds.group_animations),

		/**
		 * Groups built with a footer argument return it from getFooter; groups built without one
		 * return -1.
		 */
		DIPLOMACY_AREA_MAP(StringIds.group_diplomacy_area_map, StringIds.footer_diplomacy_area_map),

		/**
		 * The footer is chosen on each call from featureHeroesMapButtonBehaviour, replacing the
		 * unset -1.
		 */
		HERO_MAP(StringIds.group_hero_map) {
			@Override
			public int getFooter() {
				return GameSession2.getInstance().getDefaultValues().featureHeroesMapButtonBehaviour?
					StringIds.footer_hero_map_button: StringIds.footer_hero_map;
			}
		},

		NAVIGATIONS(StringIds.group_navigations, StringIds.footer_navigations),

		ADVERTISEMENTS(StringIds.group_advertisements),

		LINKS(StringIds.group_links),

		CLASSIC_IMAGES(StringIds.group_classic_images),

		GEMSTONE(StringIds.group_gemstone, StringIds.footer_gemstone),

		DAILY_REWARDS(StringIds.group_daily_rewards, StringIds.footer_daily_rewards),

		ALTERNATIVE_MENUS(StringIds.group_alternative_menus),

		CASTLE_NOTIFICATIONS(StringIds.group_castle_notifications),
		BATTLE_NOTIFICATIONS(StringIds.group_battle_notifications),
		ALLIANCE_NOTIFICATIONS(StringIds.group_alliance_notifications),
		PLAYER_NOTIFICATIONS(StringIds.group_player_notifications),
		/**
		 * Reuses the GENERAL title resource.
		 */
		GENERAL_NOTIFICATIONS(StringIds.group_general);

		/**
		 * -1 marks a group with no footer; only the footer constructor or HERO_MAP's override
		 * yields another value.
		 */
		private int mFooter = -1;
		private final int mName;
		private boolean mHasToolbar = false;

		Group(int name) {
			mName = name;
		}

		/**
		 * Only PUSH uses this constructor, so it is the only group with a toolbar.
		 */
		Group(int name, boolean hasToolbar) {
			this(name);
			mHasToolbar = hasToolbar;
		}

		Group(int name, int footer) {
			this(name);
			mFooter = footer;
		}

		public int getFooter() {
			return mFooter;
		}

		public int getNameResource() {
			return mName;
		}

		public boolean hasToolbar() {
			return mHasToolbar;
		}

		/**
		 * Exactly five groups qualify; PUSH is not among them.
		 */
		public boolean isNotificationGroup() {
			return this == CASTLE_NOTIFICATIONS
				|| this == BATTLE_NOTIFICATIONS
				|| this == ALLIANCE_NOTIFICATIONS
				|| this == PLAYER_NOTIFICATIONS
				|| this == GENERAL_NOTIFICATIONS;
		}
	}
}
