/*
 * Multi-habitat action that refills resource stocks. Availability depends on an Empire method
 * rather than a field, plus the restock habitat threshold, and launching it opens
 * RestockController.
 */
package com.dorrefen.bk.ui.multihabitat.restock;

import android.content.Context;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.Empire;
import com.dorrefen.bk.model.habitat.PublicHabitat$Type$PublicType;
import com.dorrefen.bk.ui.multihabitat.MultiHabitatAction;

public class MultiHabitatActionRestock extends MultiHabitatAction {

    public MultiHabitatActionRestock(Empire defaultValues, int playerHabitatCount, Context context) {
        super(defaultValues, playerHabitatCount, context);
    }
    
    @Override
    public int getIconRes() {
        return R.drawable.restock_resources;
    }
    
    @Override
    public int getIconResFor(Context context) {
        // Same drawable as getIconRes; the context is ignored.
        return R.drawable.restock_resources;
    }
    
    @Override
    public int getTitleRes() {
        return R.string.fill_resource_stock;
    }
    
    @Override
    protected Class<? extends Controller> getControllerClass() {
        return RestockController.class;
    }
    
    @Override
    public int getTypeValue(PublicHabitat$Type$PublicType type) {
    	return type.getRestockValue();
    }
    @Override
    public boolean isEnabled() {
    	// Unlike the other flag-gated actions, which read a field, this one asks an Empire method.
    	return this.defaultValues.isRestockEnabled();
    }
    @Override
    public int getRequiredCount() {
    	// Compared with playerHabitatCount in isAvailable and used as the first sort key in
    	// compareWith.
    	return this.defaultValues.restockRequiredHabitats;
    }
    
}
