package com.dorrefen.bk.util;

import com.dorrefen.bk.R;

/**
 * Enum class of permissions a user can have in an alliance.
 */
public enum AlliancePermission {
    /**
     * Each constant is a single bit, so a player's permissions combine into one int mask;
     * declaration order here does not follow bit order.
     */
    PERMISSION_INVITE_PLAYER(0x01),
    PERMISSION_MASS_MAIL(0x08),
    PERMISSION_MODERATE_FORUM(0x04),
    PERMISSION_DIPLOMATIC_RELATIONS(0x10),
    PERMISSION_DISMISS_PLAYER(0x02),
    PERMISSION_CHANGE_PERMISSION(0x20),
    PERMISSION_DISBAND_ALLIANCE(0x40);
    public final int value;

    private AlliancePermission(int value) {
        this.value = value;
    }

    /**
     * Checks if the player has the current permission.
     *
     * @param allPermission permissions of the player
     * @return true if the player is allowed to perform this action
     */
    public boolean hasPermission(int allPermission) {
        // A mask of -1 grants every permission. Any other negative mask still works per bit, e.g.
        // 0x03 & 0x02 gives 2, which is greater than 0.
        return allPermission == -1 || (value & allPermission) > 0;
    }

    /**
     * @param allPermissions permission flags of the player
     * @return Returns the icon (as a resource ID) representing the highest permission held in an
     *         alliance.
     */
    public static int getPermissionIcon(int allPermissions) {
        // Checks run from the most powerful permission (0x40) down to the least, so the first
        // match picks the icon. Keep this order in step with getPermissionLabel.
        return PERMISSION_DISBAND_ALLIANCE.hasPermission(allPermissions) ? R.drawable.permission64
                : PERMISSION_CHANGE_PERMISSION.hasPermission(allPermissions) ? R.drawable.permission32
                        : PERMISSION_DISMISS_PLAYER.hasPermission(allPermissions) ? R.drawable.permission02
                                : PERMISSION_DIPLOMATIC_RELATIONS.hasPermission(allPermissions)
                                        ? R.drawable.permission16
                                        : PERMISSION_MODERATE_FORUM.hasPermission(allPermissions) ? R.drawable.permission04
                                                : PERMISSION_MASS_MAIL.hasPermission(allPermissions) ? R.drawable.permission08
                                                        : PERMISSION_INVITE_PLAYER
                                                                .hasPermission(allPermissions) ? R.drawable.permission01
                                                                        : R.drawable.permission0;
    }

    /**
     * @param allPermissions permission flags of the player
     * @return The label (as a resource ID) representing the highest permission held in an alliance.
     */
    public static int getPermissionLabel(int allPermissions) {
        // Same order as getPermissionIcon. A mask of 0 falls through to no_permissions, and -1
        // always gives disband_alliance.
        return PERMISSION_DISBAND_ALLIANCE.hasPermission(allPermissions) ? R.string.disband_alliance
                : PERMISSION_CHANGE_PERMISSION.hasPermission(allPermissions) ? R.string.change_permission
                        : PERMISSION_DISMISS_PLAYER.hasPermission(allPermissions) ? R.string.dismiss_player
                                : PERMISSION_DIPLOMATIC_RELATIONS.hasPermission(allPermissions)
                                        ? R.string.diplomacy
                                        : PERMISSION_MODERATE_FORUM.hasPermission(allPermissions) ? R.string.moderate_forum
                                                : PERMISSION_MASS_MAIL.hasPermission(allPermissions) ? R.string.mass_mail
                                                        : PERMISSION_INVITE_PLAYER
                                                                .hasPermission(allPermissions) ? R.string.invite_player
                                                                        : R.string.no_permissions;
    }
}
