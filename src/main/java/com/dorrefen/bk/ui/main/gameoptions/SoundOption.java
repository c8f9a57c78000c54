/*
 * Lists the entries of the sound options screen. Each entry is tied to a Group, a preferences key,
 * a text string id and, for notification entries, an icon id. isAvailable is true by default;
 * entries behind server features override it to read flags from the GameSession2 default values on
 * every call, so the answer follows the current defaults. A static block fills optionsByGroup,
 * which maps each Group to the list of its entries in declaration order. Every entry is included
 * there whether or not it is available.
 */
package com.dorrefen.bk.ui.main.gameoptions;

import androidx.annotation.NonNull;

import com.dorrefen.bk.model.GameSession2;
import app.support.DrawableIds;
import app.support.StringIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum SoundOption {
    /**
     * The general entries use the three-argument constructor, so they carry no icon.
     */
    MUSIC(Group.GENERAL, "musicOn", StringIds.music),
    EFFECTS(Group.GENERAL, "soundOn", StringIds.sound_effects),
    /**
     * The fragment opens the system sound settings when this entry is tapped; other entries' taps
     * do nothing there.
     */
    SELECT_SOUND(Group.GENERAL, "notification_sound_selected_name", StringIds.notification_sound),

    /**
     * VOLUME_CONTROL is the only entry in its group, and the fragment turns that group into a
     * VolumeControlSection instead of option rows.
     */
    VOLUME_CONTROL(Group.VOLUME_CONTROL, "", StringIds.volume_control) {
        @Override
        public boolean isAvailable() {
            // Each check calls GameSession2.getInstance() and its default values, so it depends on
            // that session being set up when asked.
            return GameSession2.getInstance().getDefaultValues().featureVolumeControl;
        }
    },

    /**
     * The castle, battle, alliance, player and general notification entries all use the
     * four-argument constructor, so each one carries an icon.
     */
    CASTLE_MISSION(Group.CASTLE_NOTIFICATIONS, "notification_mission_sound", StringIds.missions, DrawableIds.icon_mission),
    CASTLE_BUILDING(Group.CASTLE_NOTIFICATIONS, "notification_building_sound", StringIds.buildings, DrawableIds.icon_building),
    CASTLE_KNOWLEDGE(Group.CASTLE_NOTIFICATIONS, "notification_knowledge_sound", StringIds.knowledge, DrawableIds.icon_knowledge),
    CASTLE_UNIT(Group.CASTLE_NOTIFICATIONS, "notification_unit_sound", StringIds.units, DrawableIds.icon_unit),
    CASTLE_TRANSIT(Group.CASTLE_NOTIFICATIONS, "notification_transit_sound", StringIds.transits, DrawableIds.icon_transit),
    CASTLE_STOCK(Group.CASTLE_NOTIFICATIONS, "notification_resource_stock_sound", StringIds.resource_stock, DrawableIds.icon_resource_stock),

    BATTLE_BATTLE_FOUGHT(Group.BATTLE_NOTIFICATIONS, "notification_battle_sound", StringIds.battle_fought, DrawableIds.icon_battle),
    BATTLE_HABITAT_CONQUERED(Group.BATTLE_NOTIFICATIONS, "notification_habitat_conquered_sound", StringIds.habitat_conquered, DrawableIds.icon_habitat_conquered),
    BATTLE_HABITAT_LOST(Group.BATTLE_NOTIFICATIONS, "notification_habitat_lost_sound", StringIds.habitat_lost, DrawableIds.icon_habitat_lost),
    BATTLE_ATTACK_WARNING(Group.BATTLE_NOTIFICATIONS, "notification_attack", StringIds.attack_warning, DrawableIds.icon_attack_warning),
    BATTLE_SPY_CAUGHT(Group.BATTLE_NOTIFICATIONS, "notification_spy_caught", StringIds.spy_caught, DrawableIds.icon_spy_caught),

    /**
     * All three region entries depend on the same featureRegion flag, so they appear or disappear
     * together.
     */
    ALLIANCE_REGION_CAPTURED(Group.ALLIANCE_NOTIFICATIONS, "notification_region_captured_sound", StringIds.region_captured, DrawableIds.icon_region_captured) {
        @Override
        public boolean isAvailable() {
            return GameSession2.getInstance().getDefaultValues().featureRegion;
        }
    },
    ALLIANCE_REGION_PENDING(Group.ALLIANCE_NOTIFICATIONS, "notification_region_pending_sound", StringIds.region_pending, DrawableIds.icon_region_pending) {
        @Override
        public boolean isAvailable() {
            return GameSession2.getInstance().getDefaultValues().featureRegion;
        }
    },
    ALLIANCE_REGION_LOST(Group.ALLIANCE_NOTIFICATIONS, "notification_region_lost_sound", StringIds.region_lost, DrawableIds.icon_region_lost) {
        @Override
        public boolean isAvailable() {
            return GameSession2.getInstance().getDefaultValues().featureRegion;
        }
    },
    ALLIANCE_RESERVATION_ACCEPTED(Group.ALLIANCE_NOTIFICATIONS, "notification_reservation_accepted_sound", StringIds.reservation_accepted, DrawableIds.icon_reservation_accepted),
    ALLIANCE_RESERVATION_ASSIGNED(Group.ALLIANCE_NOTIFICATIONS, "notification_reservation_assigned_sound", StringIds.reservation_assigned, DrawableIds.icon_reservation_assigned),
    ALLIANCE_ALLIANCE_HELP(Group.ALLIANCE_NOTIFICATIONS, "notification_alliance_help", StringIds.alliance_help, DrawableIds.icon_alliance_help),
    ALLIANCE_SUPPORT_BRIDGE(Group.ALLIANCE_NOTIFICATIONS, "notification_support_bridge_sound", StringIds.support_bridge, DrawableIds.icon_support_bridge),
    /**
     * Among the alliance entries, only the region entries and tournaments are gated; the
     * reservation, help and support bridge entries are always available.
     */
    ALLIANCE_TOURNAMENTS(Group.ALLIANCE_NOTIFICATIONS, "notification_tournament_sound", StringIds.alliance_tournaments, DrawableIds.icon_alliance_tournament) {
        @Override
        public boolean isAvailable() {
            return GameSession2.getInstance().getDefaultValues().featureAllianceTournaments;
        }
    },

    /**
     * Both gift entries need the shared gift-notification flag plus their own feature flag. For
     * example, with featureGiftNotifications on and featureDailyReward off, this entry is
     * unavailable, while FREE_GIFT still follows featureActivityGift.
     */
    PLAYER_NOTIFICATION_DAILY_REWARD(Group.PLAYER_NOTIFICATIONS, "notification_daily_reward_sound", StringIds.daily_reward, DrawableIds.icon_daily_reward) {
        @Override
        public boolean isAvailable() {
            return GameSession2.getInstance().getDefaultValues().featureGiftNotifications && GameSession2.getInstance().getDefaultValues().featureDailyReward;
        }
    },
    PLAYER_NOTIFICATION_FREE_GIFT(Group.PLAYER_NOTIFICATIONS, "notification_free_gift_sound", StringIds.free_gift, DrawableIds.icon_free_gift) {
        @Override
        public boolean isAvailable() {
            return GameSession2.getInstance().getDefaultValues().featureGiftNotifications && GameSession2.getInstance().getDefaultValues().featureActivityGift;
        }
    },
    /**
     * The fortress, city and metropolis entries keep the default isAvailable and are always
     * offered.
     */
    PLAYER_FORTRESS_BUILT(Group.PLAYER_NOTIFICATIONS, "notification_fortress_built_sound", StringIds.fortress_built, DrawableIds.icon_fortress),
    PLAYER_CITY_BUILT(Group.PLAYER_NOTIFICATIONS, "notification_city_built_sound", StringIds.city_built, DrawableIds.icon_city),
    PLAYER_METROPOLIS_BUILT(Group.PLAYER_NOTIFICATIONS, "notification_metropolis_built_sound", StringIds.metropolis_built, DrawableIds.icon_metropolis),
    PLAYER_HERO_SKILL_REMINDER(Group.PLAYER_NOTIFICATIONS, "notification_hero_skill_reminder_sound", StringIds.hero_skill_reminder, DrawableIds.icon_hero_skill_reminder) {
        @Override
        public boolean isAvailable() {
            return GameSession2.getInstance().getDefaultValues().featureSkillReminder;
        }
    },
    PLAYER_PLAYER_TOURNAMENTS(Group.PLAYER_NOTIFICATIONS, "notification_player_tournament_sound", StringIds.player_tournaments, DrawableIds.icon_player_tournament) {
        @Override
        public boolean isAvailable() {
            return GameSession2.getInstance().getDefaultValues().featurePlayerTournaments;
        }
    },
    PLAYER_EVENT_BUILDINGS(Group.PLAYER_NOTIFICATIONS, "notification_event_buildings_sound", StringIds.event_buildings, DrawableIds.icon_event_buildings) {
        @Override
        public boolean isAvailable() {
            return GameSession2.getInstance().getDefaultValues().featureEventShopNotification;
        }
    },

    /**
     * These two entries have no feature gate.
     */
    GENERAL_NEW_MESSAGE(Group.GENERAL_NOTIFICATIONS, "notification_new_message", StringIds.new_message, DrawableIds.icon_new_message),
    GENERAL_GUEST_ACCOUNT(Group.GENERAL_NOTIFICATIONS, "notification_guest_account_sound", StringIds.guest_account, DrawableIds.icon_guest_account);

    /**
     * Declared with raw types, so reads need a cast to List, as in the static block below.
     */
    static final Map optionsByGroup = new HashMap<>();

    static {
        // Enum constants are initialised before this static block runs, so values() already holds
        // every entry here. Lists are appended in declaration order; for example,
        // CASTLE_NOTIFICATIONS ends up as MISSION, BUILDING, KNOWLEDGE, UNIT, TRANSIT, STOCK.
        for (SoundOption option : SoundOption.values()) {
            Group group = option.getGroup();
            List groupOptions = (List) optionsByGroup.get(group);
            if (groupOptions == null) {
                groupOptions = new ArrayList<>();
                optionsByGroup.put(group, groupOptions);
            }

            groupOptions.add(option);
        }
    }

    @NonNull
    private final Group mGroup;

    private final int mItemTextResource;

    /**
     * 0 means no icon. Only the four-argument constructor sets a value, so the GENERAL and
     * VOLUME_CONTROL entries keep 0.
     */
    private int mIconResource = 0;

    @NonNull
    private final String mPreferencesKey;

    SoundOption(final Group group, final String preferencesKey, final int itemTextResource) {
        mGroup = group;
        mPreferencesKey = preferencesKey;
        mItemTextResource = itemTextResource;
    }

    /**
     * Delegates to the three-argument constructor and then sets the icon. This works because
     * mIconResource is not final; a final field could not be assigned after a this(...) call.
     */
    SoundOption(final Group group, final String preferencesKey, final int itemTextResource, final int iconResource) {
        this(group, preferencesKey, itemTextResource);
        mIconResource = iconResource;
    }

    public Group getGroup() {
        return mGroup;
    }

    public int getIconResource() {
        return mIconResource;
    }

    public int getItemTextResource() {
        return mItemTextResource;
    }

    public String getPreferencesKey() {
        return mPreferencesKey;
    }

    /**
     * The default for entries that do not override it; gated entries replace this with a
     * feature-flag check.
     */
    public boolean isAvailable() {
        return true;
    }

    /**
     * Each group carries the string id of its heading. NOTIFICATIONS and PUSH have no SoundOption
     * entries, so optionsByGroup holds no list for them.
     */
    public enum Group {

        GENERAL(StringIds.general),
        VOLUME_CONTROL(StringIds.volume_control),
        NOTIFICATIONS(StringIds.notifications),
        PUSH(StringIds.push_notifications),
        CASTLE_NOTIFICATIONS(StringIds.castle_notifications),
        BATTLE_NOTIFICATIONS(StringIds.battle_notifications),
        ALLIANCE_NOTIFICATIONS(StringIds.alliance_notifications),
        PLAYER_NOTIFICATIONS(StringIds.player_notifications),
        /**
         * Uses the same heading string as GENERAL.
         */
        GENERAL_NOTIFICATIONS(StringIds.general);

        private final int mName;

        Group(final int name) {
            mName = name;
        }

        public int getName() {
            return mName;
        }
    }
}
