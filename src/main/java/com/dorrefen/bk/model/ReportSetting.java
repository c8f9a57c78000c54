/*
 * Lists report kinds, each with an icon resource, a text resource and a single-bit mask built from
 * its numeric code.
 */
package com.dorrefen.bk.model;

import app.support.DrawableIds;
import app.support.StringIds;

public enum ReportSetting {
	ATTACK_WARNING(1, DrawableIds.ic_attack_80x80, StringIds.Incoming_attack),
	LOST_FOREIGN_DEFENDER(9, DrawableIds.ic_lost_ally_80x80, StringIds.Defeat_defending_ally),
	LOST_CASTLE(16, DrawableIds.ic_castle_lost_80x80, StringIds.Defeat_own_castle),
	BATTLE_ROUND_FINISHED(8, DrawableIds.ic_battle_entry_80x80, StringIds.Battle_round),
	CONQUEST(11, DrawableIds.ic_castle_take_80x80, StringIds.New_castle_title),
	CONQUEST_FAILED(10, DrawableIds.ic_battle_entry_80x80, StringIds.Waved_castle),

	TRANSIT_FINISHED(6, DrawableIds.ic_transfer_received_80x80, StringIds.Transfer_received),
	DELIVERED_RESOURCES(14, DrawableIds.ic_transfer_received_80x80, StringIds.Resources_delivered),
	DELIVERED_DEFENCE(15, DrawableIds.ic_deliver_defence_80x80, StringIds.Deliver_defence),
	SPY_FINISHED(7, DrawableIds.ic_spy_return_80x80, StringIds.Spy_return),
	SPY_CAPTURED(13, DrawableIds.ic_spy_caught_80x80, StringIds.Spy_caught);;

	private final int				mIconResId;
	private final int				mTextResId;
	private final boolean			mIsActive;
	private final long				value;

	/**
	 * The ordinal parameter is the setting's own code, not its position in the declaration order.
	 */
	ReportSetting(int ordinal, int icon, int text) {
		mIconResId = icon;
		mTextResId = text;
		mIsActive = false;
		// The shift is done in int and then widened, so codes must stay below 31. For example,
		// LOST_CASTLE's code 16 gives 65536 and ATTACK_WARNING's code 1 gives 2.
		value = 1 << ordinal;
	}


	public int getIconResId() {
		return mIconResId;
	}

	public int getTextResId() {
		return mTextResId;
	}

	public long getBitMask() {
		return value;
	}
}
