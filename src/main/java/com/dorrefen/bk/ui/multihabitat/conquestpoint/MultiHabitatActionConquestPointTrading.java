/*
 * Multi-habitat action for the silver merchant that trades conquest points. The Empire
 * conquest-point-trading flag and habitat threshold both gate it, and launching it opens
 * ConquestPointTradingController.
 */
package com.dorrefen.bk.ui.multihabitat.conquestpoint;

import android.content.Context;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.Empire;
import com.dorrefen.bk.model.habitat.PublicHabitat$Type$PublicType;
import com.dorrefen.bk.ui.multihabitat.MultiHabitatAction;

public class MultiHabitatActionConquestPointTrading extends
		MultiHabitatAction {

	public MultiHabitatActionConquestPointTrading(Empire defaultValues,
												  int playerHabitatCount,
												  Context context) {
		super(defaultValues, playerHabitatCount, context);
	}

	@Override
	public int getIconRes() {
		return R.drawable.activatesilvermerchant;
	}
	
	@Override
	public int getIconResFor(Context context) {
		// Returns the same drawable as getIconRes, whatever the context.
		return R.drawable.activatesilvermerchant;
	}
	
	@Override
	public int getTitleRes() {
		return R.string.silver_merchant;
	}

	@Override
	protected Class<? extends Controller> getControllerClass() {
		return ConquestPointTradingController.class;
	}
	
	@Override
	public int getTypeValue(PublicHabitat$Type$PublicType type) {
		return type.getConquestPointTradingValue();
	}
	@Override
	public boolean isEnabled() {
		// If this Empire flag is false, the action stays unavailable even when the player has
		// enough habitats.
		return this.defaultValues.conquestPointTradingEnabled;
	}
	@Override
	public int getRequiredCount() {
		// Compared against playerHabitatCount in isAvailable and used first when sorting actions
		// in compareWith.
		return this.defaultValues.conquestPointTradingRequiredHabitats;
	}

}
