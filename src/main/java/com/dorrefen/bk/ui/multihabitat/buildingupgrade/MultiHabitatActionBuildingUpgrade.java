/*
 * Multi-habitat action for upgrading buildings. It is always enabled, so only the Empire
 * building-upgrade habitat threshold decides availability, and launching it opens
 * BuildingUpgradeController.
 */
package com.dorrefen.bk.ui.multihabitat.buildingupgrade;

import android.content.Context;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.Empire;
import com.dorrefen.bk.model.habitat.PublicHabitat$Type$PublicType;
import com.dorrefen.bk.ui.multihabitat.MultiHabitatAction;
import com.dorrefen.bk.ui.multihabitat.common.controller.BuildingUpgradeController;

public class MultiHabitatActionBuildingUpgrade extends MultiHabitatAction {
	public MultiHabitatActionBuildingUpgrade(Empire defaultValues, int playerHabitatCount, Context context) {
		super(defaultValues, playerHabitatCount, context);
	}

	@Override
	public int getIconRes() {
		return R.drawable.build;
	}
	
	/**
	 * Android never issues 0 as a resource id, so callers must treat this 0 as "no icon" rather
	 * than load it.
	 */
	@Override
	public int getIconResFor(Context context) {
		// no separate icon for this action
		return 0;
	}

	@Override
	protected int getTitleRes() {
		return R.string.upgrade_building;
	}

	@Override
	protected Class<? extends Controller> getControllerClass() {
		return BuildingUpgradeController.class;
	}

	@Override
	public int getTypeValue(PublicHabitat$Type$PublicType type) {
		return type.getBuildingUpgradeValue();
	}
	@Override
	public boolean isEnabled() {
		// Constant true, so isAvailable for this action depends only on the habitat count.
		return true;
	}
	@Override
	public int getRequiredCount() {
		return this.defaultValues.buildingUpgradeRequiredHabitats;
	}
		
}
