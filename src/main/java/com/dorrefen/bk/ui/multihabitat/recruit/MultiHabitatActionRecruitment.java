/*
 * Multi-habitat action for recruiting units. It is always enabled, gated only by the Empire
 * recruitment habitat threshold, and launching it opens RecruitmentController.
 */
package com.dorrefen.bk.ui.multihabitat.recruit;

import android.content.Context;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.Empire;
import com.dorrefen.bk.model.habitat.PublicHabitat$Type$PublicType;
import com.dorrefen.bk.ui.multihabitat.MultiHabitatAction;
import com.dorrefen.bk.ui.multihabitat.common.controller.RecruitmentController;

public class MultiHabitatActionRecruitment extends MultiHabitatAction {

    public MultiHabitatActionRecruitment(Empire defaultValues,
										 int playerHabitatCount,
										 Context context) {
        super(defaultValues, playerHabitatCount, context);
    }
    
	@Override
	public int getTypeValue(PublicHabitat$Type$PublicType type) {
		// Pulls the recruitment-specific value from the habitat type; the other actions each call
		// their own getter here.
		return type.getRecruitmentValue();
	}
    
    @Override
	public int getIconRes() {
        return R.drawable.recruit;
    }
    
    @Override
	public int getIconResFor(Context context) {
        // Same drawable as getIconRes regardless of context.
        return R.drawable.recruit;
    }
    
    @Override
    public int getTitleRes() {
        return R.string.unit_recruiting;
    }

    @Override
    protected Class<? extends Controller> getControllerClass() {
    	return RecruitmentController.class;
    }

	@Override
	public boolean isEnabled() {
		// Constant true, so availability rests only on recruitmentRequiredHabitats.
		return true;
	}

	@Override
	public int getRequiredCount() {
		return this.defaultValues.recruitmentRequiredHabitats;
	}
}
