/*
 * Multi-habitat action shown with the resource-production buff icon and the raise-the-banners
 * title. The Empire buff flag and buff habitat threshold decide its availability, and launching it
 * opens GeneralHabitatController.
 */
package com.dorrefen.bk.ui.multihabitat.buff;

import android.content.Context;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.Empire;
import com.dorrefen.bk.model.habitat.PublicHabitat$Type$PublicType;
import com.dorrefen.bk.ui.multihabitat.MultiHabitatAction;

public class MultiHabitatActionBuff extends MultiHabitatAction {


    public MultiHabitatActionBuff(Empire defaultValues, int playerHabitatCount,
								  Context context) {
		super(defaultValues, playerHabitatCount, context);

	}

	@Override
	public int getIconRes() {
		return R.drawable.buff_resource_production;
	}

	@Override
	public int getIconResFor(Context context) {
		// Same drawable in both cases; the context argument is ignored.
		return getIconRes();
	}

	@Override
	public int getTypeValue(PublicHabitat$Type$PublicType type) {
		return type.getBuffValue();
	}

	@Override
	public int getTitleRes() {
		return R.string.raise_the_banners;
	}

	@Override
	protected Class<? extends Controller> getControllerClass() {
		return GeneralHabitatController.class;
	}

	@Override
	public boolean isEnabled() {
		// Unlike most actions this one can be switched off; isAvailable also requires the habitat
		// count from getRequiredCount.
		return this.defaultValues.buffEnabled;
	}

	@Override
	public int getRequiredCount() {
		return this.defaultValues.buffRequiredHabitats;
	}
	

}
