/*
 * Defines the alliance permissions as bit flags in an int mask, each with an icon id and a
 * description string id, plus an optional extra description. grants tests a mask against one flag.
 * getLabelIdForPermissions walks the flags in a fixed priority to pick one icon for a whole mask.
 * The treasurer flag counts only while the session's default values enable featureRegion; every
 * other flag keeps the default isAvailable of true.
 */
package com.dorrefen.bk.util.game;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.DefaultValues;

import app.support.DrawableIds;
import app.support.StringIds;

/**
 * Contains the permissions that are present in an alliance and also
 * the ids for the labels of these permissions.
 */
public enum AlliancePermission {

	/**
	 * Declaration order differs from bit order: bits run from 1 << 0 (invite) to 1 << 10
	 * (treasurer), so values() and ordinal() do not follow the bit positions.
	 */
	PERMISSION_MASS_MAIL(1 << 3) {
		@Override
		public int getLabelId() {
			return DrawableIds.massMailIcon;
		}

		@Override
		public int getDescriptionId() {
			return StringIds.massMailTitle;
		}
	},

	PERMISSION_SEE_RESERVATIONS(1 << 8) {
		@Override
		public int getLabelId() {
			return DrawableIds.reservationsIcon;
		}

		@Override
		public int getDescriptionId() {
			return StringIds.reservationsTitle;
		}
	},

	PERMISSION_INVITE_PLAYER(1 << 0) {
		@Override
		public int getLabelId() {
			return DrawableIds.invitePlayerIcon;
		}

		@Override
		public int getDescriptionId() {
			return StringIds.invitePlayerTitle;
		}
	},

	PERMISSION_MODERATE_FORUM(1 << 2) {
		@Override
		public int getLabelId() {
			return DrawableIds.moderateForumIcon;
		}

		@Override
		public int getDescriptionId() {
			return StringIds.moderateForumTitle;
		}
	},

	PERMISSION_ASSIGN_RESERVATIONS(1 << 9) {
		@Override
		public int getLabelId() {
			return DrawableIds.assignReservationsIcon;
		}

		@Override
		public int getDescriptionId() {
			return StringIds.assignReservationsTitle;
		}
	},

	PERMISSION_DIPLOMATIC_RELATIONS(1 << 4) {

		@Override
		public int getLabelId() {
			return DrawableIds.diplomaticRelationsIcon;
		}

		@Override
		public int getDescriptionId() {
			return StringIds.diplomaticRelationsTitle;
		}
	},

	PERMISSION_DISMISS_PLAYER(1 << 1) {

		@Override
		public int getLabelId() {
			return DrawableIds.dismissPlayerIcon;
		}

		@Override
		public int getDescriptionId() {
			return StringIds.dismissPlayerTitle;
		}
	},

	PERMISSION_CHANGE_PERMISSION(1 << 5) {

		@Override
		public int getLabelId() {
			return DrawableIds.changePermissionIcon;
		}

		@Override
		public int getDescriptionId() {
			return StringIds.changePermissionTitle;
		}
	},

	PERMISSION_TREASURER_PERMISSION(1 << 10) {

		@Override
		public int getLabelId() {
			return DrawableIds.treasurerIcon;
		}

		@Override
		public int getDescriptionId() {
			return StringIds.treasurerTitle;
		}

		@Override
		public boolean isAvailable() {
			// Read from the current session on each call; no value is cached here.
			DefaultValues defaultValues = GameSession2.getInstance().getDefaultValues();
			return defaultValues.featureRegion;
		}
	},

	PERMISSION_DISBAND_ALLIANCE(1 << 6) {

		@Override
		public int getLabelId() {
			return DrawableIds.disbandAllianceIcon;
		}

		@Override
		public int getDescriptionId() {
			return StringIds.disbandAllianceTitle;
		}
	},

	PERMISSION_ALLIANCE_LEADER(1 << 7) {

		@Override
		public int getLabelId() {
			return DrawableIds.allianceLeaderIcon;
		}

		@Override
		public int getDescriptionId() {
			return StringIds.allianceLeaderDescription;
		}

		// Only the leader overrides getExtraDescriptionId, so only it has an extra description id.
		@Override
		public int getExtraDescriptionId() {
			return StringIds.allianceLeaderExtraDescription;
		}
	};

	/**
	 * The single bit this permission occupies in a member's permission mask; bits 0 to 10 are each
	 * used by exactly one constant.
	 */
	public final int value;

	private AlliancePermission(int value) {
		this.value = value;
	}

	public abstract int getLabelId();

	public abstract int getDescriptionId();

	/**
	 * -1 means there is no extra description.
	 */
	public int getExtraDescriptionId() {
		return -1;
	}

	/**
	 * Override to return false in case a permission shouldn't be available
	 * regardless of the player's permission (e.g. a feature flag is off).
	 * @return Whether this permission should be displayed.
	 */
	public boolean isAvailable() {
		return true;
	}

	/**
	 * -1 and 1023 are checked before the bit test, so both grant every permission, including the
	 * treasurer bit 1 << 10 = 1024 that 1023 itself lacks. Otherwise mask 9 (binary 1001) grants
	 * invite (1) and mass mail (8) but not dismiss (2).
	 */
	public boolean grants(int permissionValue) {
		return permissionValue == -1 || permissionValue == 1023 || (permissionValue & value) > 0;
	}

	/**
	 * Returns the icon of the highest-ranked permission the mask grants, checked from leader down
	 * to mass mail; this order, not the bit values, sets the rank. Mask 24 (8 + 16) gives the
	 * diplomatic relations icon, and -1 or 1023 give the leader icon. The treasurer icon is
	 * skipped while that permission is unavailable, and a mask granting nothing falls through to
	 * the default icon.
	 */
	public static int getLabelIdForPermissions(int permissionValue) {
		if (PERMISSION_ALLIANCE_LEADER.grants(permissionValue)) {
			return DrawableIds.allianceLeaderIcon;
		} else if (PERMISSION_DISBAND_ALLIANCE.grants(permissionValue)) {
			return DrawableIds.disbandAllianceIcon;
		} else if (PERMISSION_TREASURER_PERMISSION.grants(permissionValue)
				&& PERMISSION_TREASURER_PERMISSION.isAvailable()) {
			return DrawableIds.treasurerIcon;
		} else if (PERMISSION_CHANGE_PERMISSION.grants(permissionValue)) {
			return DrawableIds.changePermissionIcon;
		} else if (PERMISSION_DISMISS_PLAYER.grants(permissionValue)) {
			return DrawableIds.dismissPlayerIcon;
		} else if (PERMISSION_DIPLOMATIC_RELATIONS.grants(permissionValue)) {
			return DrawableIds.diplomaticRelationsIcon;
		} else if (PERMISSION_ASSIGN_RESERVATIONS.grants(permissionValue)) {
			return DrawableIds.assignReservationsIcon;
		} else if (PERMISSION_MODERATE_FORUM.grants(permissionValue)) {
			return DrawableIds.moderateForumIcon;
		} else if (PERMISSION_INVITE_PLAYER.grants(permissionValue)) {
			return DrawableIds.invitePlayerIcon;
		} else if (PERMISSION_SEE_RESERVATIONS.grants(permissionValue)) {
			return DrawableIds.reservationsIcon;
		} else if (PERMISSION_MASS_MAIL.grants(permissionValue)) {
			return DrawableIds.massMailIcon;
		} else {
			return DrawableIds.defaultPermissionIcon;
		}
	}
}
