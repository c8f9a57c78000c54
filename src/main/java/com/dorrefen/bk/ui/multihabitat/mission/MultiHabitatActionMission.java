/*
 * Multi-habitat action for missions. It is always enabled, gated only by the Empire mission
 * habitat threshold, and launching it opens MissionController.
 */
package com.dorrefen.bk.ui.multihabitat.mission;

import android.content.Context;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.Empire;
import com.dorrefen.bk.model.habitat.PublicHabitat$Type$PublicType;
import com.dorrefen.bk.ui.multihabitat.MultiHabitatAction;

public class MultiHabitatActionMission extends MultiHabitatAction {


    public MultiHabitatActionMission(Empire defaultValues,
									 int playerHabitatCount, Context context) {
        super(defaultValues, playerHabitatCount, context);

    }

	@Override
	public int getIconRes() {
        return R.drawable.mission;
    }
    
	@Override
	public int getIconResFor(Context context) {
    	// Same drawable as getIconRes; the context is not consulted.
    	return R.drawable.mission;
    }
	
    @Override
	public int getTitleRes() {
        return R.string.mission_factory;
    }

    @Override
	public int getTypeValue(PublicHabitat$Type$PublicType type) {
        return type.getMissionValue();
    }
	
	@Override
	protected Class<? extends Controller> getControllerClass() {
		return MissionController.class;
	}
	
	@Override
	public boolean isEnabled() {
		// Always enabled; the sole gate in isAvailable is missionRequiredHabitats against the
		// player's habitat count.
		return true;
	}
	@Override
	public int getRequiredCount() {
		return this.defaultValues.missionRequiredHabitats;
	}
}
