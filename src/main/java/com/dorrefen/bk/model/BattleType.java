package com.dorrefen.bk.model;

/**
 * The side a group of units takes in a battle, as the server numbers it: 0 the habitat's own
 * units, 1 units defending another player's habitat, 2 attacking units.
 */
public enum BattleType {
    HABITAT(0),
    EXTERNAL_DEFENSE(1),
    ATTACKER(2);

    public final int value;

    BattleType(int value) {
        this.value = value;
    }

    /**
     * The type with this server number, or null for a number the client does not know.
     */
    public static BattleType fromValue(int value) {
        for (BattleType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
