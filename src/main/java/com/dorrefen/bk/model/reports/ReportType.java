package com.dorrefen.bk.model.reports;

import com.dorrefen.bk.ext.ResourceManager;

import app.support.StringIds;

/**
 * The kinds of habitat report, each with the server's report type code (the type ReportFactory
 * switches on) and the group of the inbox it is listed in.
 */
public enum ReportType {
    ATTACK_WARNING_DEFENSE(1, Group.DEFENSE),
    BATTLE_DEFENSE(8, Group.DEFENSE),
    SUPPORT_FROM_OUTSIDE_LOST_DEFENSE(9, Group.DEFENSE),
    LOST_CASTLE_DEFENSE(16, Group.DEFENSE),
    BATTLE_ROUND_ALL_UNITS_SURVIVED_ATTACK(8, Group.ATTACK),
    BATTLE_ROUND_ALL_UNITS_LOST_ATTACK(8, Group.ATTACK),
    BATTLE_ROUND_SOME_UNITS_SURVIVED_ATTACK(8, Group.ATTACK),
    CONQUEST_FAILED_NOT_ENOUGH_UNITS_ATTACK(10, Group.ATTACK),
    CONQUEST_FAILED_NOT_ENOUGH_SILVER_ATTACK(10, Group.ATTACK),
    CONQUEST_FAILED_LESS_SILVER_RATIO_ATTACK(10, Group.ATTACK),
    CONQUEST_SUCCESSFUL_ATTACK(11, Group.ATTACK),
    OWN_SPY_FINISHED(7, Group.SPY),
    OWN_SPY_CAPTURED(7, Group.SPY),
    ENEMY_SPY_CAPTURED(13, Group.SPY),
    OWN_TRANSPORT_ARRIVED_TRANSIT(6, Group.TRANSIT),
    OWN_TRANSPORT_RETURNED_TRANSIT(6, Group.TRANSIT),
    OWN_DEFENDERS_ARRIVED_TRANSIT(14, Group.TRANSIT),
    OWN_DEFENDERS_RETURNED_TRANSIT(14, Group.TRANSIT),
    OTHER_TRANSPORT_ARRIVED_TRANSIT(15, Group.TRANSIT),
    MARKET_RETURNED_TRANSIT(6, Group.TRANSIT),
    ATTACKERS_RETURNED_TRANSIT(6, Group.TRANSIT);

    private final int serverType;
    private final Group group;

    ReportType(int serverType, Group group) {
        this.serverType = serverType;
        this.group = group;
    }

    public int getServerType() {
        return serverType;
    }

    public Group getGroup() {
        return group;
    }

    /**
     * The inbox groups of the reports. A group is asked from the server by a mask of report type
     * codes (bit n set for code n) and a mask of battle types (bit n for battle type n: 0 defense,
     * 1 lost support, 2 attack round; all bits for reports without a battle).
     */
    public enum Group {
        ATTACK("attack", (1 << 8) | (1 << 10) | (1 << 11), 1 << 2),
        DEFENSE("defense", (1 << 1) | (1 << 8) | (1 << 9) | (1 << 16), (1 << 0) | (1 << 1)),
        SPY("spy", (1 << 7) | (1 << 13), ALL_BATTLE_TYPES),
        TRANSIT("transit", (1 << 6) | (1 << 14) | (1 << 15), ALL_BATTLE_TYPES);

        private final String key;
        private final int typeMask;
        private final int battleTypeMask;

        Group(String key, int typeMask, int battleTypeMask) {
            this.key = key;
            this.typeMask = typeMask;
            this.battleTypeMask = battleTypeMask;
        }

        public String getKey() {
            return key;
        }

        public int getTypeId() {
            return typeMask;
        }

        public int getCategoryId() {
            return battleTypeMask;
        }

        public int getGroupId() {
            return battleTypeMask;
        }

        /**
         * The string "report_group_<key>", or the plain reports title when there is none.
         */
        public int getTitleRes() {
            return ResourceManager.getInstance().getStringIdOrDefault("report_group_" + key, StringIds.reports);
        }

        /**
         * The drawable "report_group_<key>"; 0 when there is none.
         */
        public int getIconRes() {
            return ResourceManager.getInstance().getDrawableIdOrDefault("report_group_" + key, 0);
        }
    }

    private static final int ALL_BATTLE_TYPES = 0x7;
}
