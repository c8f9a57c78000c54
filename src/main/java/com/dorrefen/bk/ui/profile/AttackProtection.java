/*
 * Holds a protection state filled through setters: a Status, dates for the pending, minimum-time,
 * normal and end phases, and a remaining duration in seconds. getActiveDate picks the date that
 * matches the current status, and getRemainingHours converts the seconds to whole hours. The
 * nested Status enum maps numeric type codes to constants through a SparseArray built once when
 * the enum loads. Each constant supplies its own action label and status text, read from a
 * GameSession.
 */
package com.dorrefen.bk.ui.profile;

import android.util.SparseArray;

import com.dorrefen.bk.R;
import app.support.GameSession;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.HashSet;

public class AttackProtection {

	/**
	 * Built with an anonymous HashSet subclass and an instance initialiser. Membership differs
	 * from Status.isActive: PENDING and DEACTIVATE_IN_MIN are in this set, yet both report
	 * isActive false.
	 */
	public static final HashSet<Status> ACTIVE_STATUSES = new HashSet<Status>() {
		{
			add(Status.ACTIVE_MIN_TIME);
			add(Status.ACTIVE_NORMAL);
			add(Status.PENDING);
			add(Status.DEACTIVATE_IN_MIN);
		}
	};
	private Status status;
	private BkDeviceDate pendingDate;
	private BkDeviceDate minTimeDate;
	private BkDeviceDate normalDate;
	/**
	 * Kept in seconds; only getRemainingHours reads it.
	 */
	private int remainingSeconds;
	private BkDeviceDate endDate;

	public Status getStatus() {
		return status;
	}

	public BkDeviceDate getActiveDate() {
		// status must be set first, because switching on a null enum throws NullPointerException.
		// INACTIVE, DISABLED and VACATION_PENDING fall to default and yield null.
		switch (this.status) {
		case PENDING:
			return this.pendingDate;
		case ACTIVE_NORMAL:
			return this.normalDate;
		case ACTIVE_MIN_TIME:
			return this.minTimeDate;
		// The deactivation phase shares the minimum-time date with ACTIVE_MIN_TIME.
		case DEACTIVATE_IN_MIN:
			return this.minTimeDate;
		default:
			return null;
		}
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public void setPendingDate(BkDeviceDate pendingDate) {
		this.pendingDate = pendingDate;
	}

	public void setMinTimeDate(BkDeviceDate minTimeDate) {
		this.minTimeDate = minTimeDate;
	}

	public void setNormalDate(BkDeviceDate normalDate) {
		this.normalDate = normalDate;
	}

	public int getRemainingHours() {
		// Integer division truncates, so 7199 seconds gives 1 hour and 3599 gives 0.
		return this.remainingSeconds / 3600;
	}

	/**
	 * Despite its name, the argument is the remaining duration in seconds.
	 */
	public void setRemainingSeconds(int parseInt) {
		this.remainingSeconds = parseInt;
	}

	public enum Status {
		// @formatter:off
		INACTIVE(0) {
			@Override
			public String getActionLabel(GameSession context) {
				return context.getString(R.string.activate_protection_shield);
			}
			@Override
			public String getStatusText(GameSession context) {
				return "";
			}
		},

		/**
		 * Type codes do not follow declaration order (PENDING is 1 but declared fourth), so
		 * lookups go through fromType and never through ordinal.
		 */
		ACTIVE_MIN_TIME(2) {
			@Override
			public String getActionLabel(GameSession context) {
				return context
						.getString(R.string.deactivate_protection_shield);
			}

			@Override
			public String getStatusText(GameSession context) {
				return context.getString(R.string.protection_minimum_time) + " ";
			}
		},

		ACTIVE_NORMAL(3) {
			@Override
			public String getActionLabel(GameSession context) {
				return context
						.getString(R.string.deactivate_protection_shield);
			}

			@Override
			public String getStatusText(GameSession context) {
				return context.getString(R.string.protection_time_left) + " ";
			}
		},

		/**
		 * Not active by isActive, but still listed in ACTIVE_STATUSES; its label ends with a space
		 * so more text can follow.
		 */
		PENDING(1) {
			@Override
			public String getActionLabel(GameSession context) {
				return context.getString(R.string.protection_shield_starts)
						+ " ";
			}

			@Override
			public String getStatusText(GameSession context) {
				return "";
			}

			@Override
			public boolean isActive() {
				return false;
			}
		},
		
		
		/**
		 * Its action label offers activation, and getActiveDate returns minTimeDate for it.
		 */
		DEACTIVATE_IN_MIN(4) {
			@Override
			public String getActionLabel(GameSession context) {
				return context
						.getString(R.string.activate_protection_shield);
			}

			@Override
			public String getStatusText(GameSession context) {
				return context.getString(R.string.protection_minimum_time) + " ";
			}

			@Override
			public boolean isActive() {
				return false;
			}
		},
		/**
		 * Also the fallback that fromType returns for unknown codes.
		 */
		DISABLED(5) {
			@Override
			public String getActionLabel(GameSession context) {
				return context.getString(R.string.activate_protection_shield);
			}

			@Override
			public String getStatusText(GameSession context) {
				return context.getString(R.string.no_protection_time_left);
			}

			@Override
			public boolean isActive() {
				return false;
			}
		},
		VACATION_PENDING(6) {
			@Override
			public String getActionLabel(GameSession context) {
				return context.getString(R.string.activate_protection_shield);
			}

			@Override
			public String getStatusText(GameSession context) {
				return "";
			}

			@Override
			public boolean isActive() {
				return false;
			}
		};

		// @formatter:on

		private static final SparseArray<Status> byType;
		static {
			// Runs after every constant has been constructed, so each type field is already set
			// when it is read here.
			byType = new SparseArray<Status>();
			Status[] values = Status.values();

			for (Status status : values) {
				// Two constants with the same code would leave only the later one in the map; the
				// current codes 0 to 6 are distinct.
				byType.put(status.type, status);
			}
		}

		/**
		 * Numeric code that fromType resolves back to a constant.
		 */
		public final int type;

		Status(int type) {
			this.type = type;
		}

		/**
		 * Default for constants that don't override it; PENDING, DEACTIVATE_IN_MIN, DISABLED and
		 * VACATION_PENDING return false instead.
		 */
		public boolean isActive() {
			return true;
		}

		public static Status fromType(int type) {
			// Codes with no matching constant map to DISABLED; for example fromType(9) returns
			// DISABLED and never null.
			return byType.get(type, DISABLED);
		}

		public abstract String getActionLabel(GameSession context);

		/**
		 * INACTIVE, PENDING and VACATION_PENDING return an empty string; the minimum-time and
		 * time-left texts end with a space.
		 */
		public abstract String getStatusText(GameSession context);
	}

	/**
	 * Held separately; getActiveDate never returns this date.
	 */
	public BkDeviceDate getEndDate() {
		return endDate;
	}

	public void setEndDate(BkDeviceDate endDate) {
		this.endDate = endDate;
	}
}
