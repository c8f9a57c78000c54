/*
 * Multi-habitat action for exchanging resources between habitats. It is always enabled and gated
 * only by the Empire exchange habitat threshold; launching it opens ExchangeController.
 */
package com.dorrefen.bk.ui.multihabitat.exchange;

import android.content.Context;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.Empire;
import com.dorrefen.bk.model.habitat.PublicHabitat$Type$PublicType;
import com.dorrefen.bk.ui.multihabitat.MultiHabitatAction;
import com.dorrefen.bk.ui.multihabitat.common.controller.ExchangeController;

public class MultiHabitatActionExchange extends MultiHabitatAction {

    
    public MultiHabitatActionExchange(Empire defaultValues, 
    		int playerHabitatCount, Context context) {
        super(defaultValues, playerHabitatCount, context);
    }
    
    @Override
    public int getIconRes() {
    	// Differs from getIconResFor: this one returns the capacity drawable, while the
    	// context-taking variant returns the trade drawable.
    	return R.drawable.capacity;
    }
    
    @Override
    public int getIconResFor(Context context) {
    	return R.drawable.trade;
    }
    
    @Override
    public int getTitleRes() {
        return R.string.exchange_resources;
    }

    @Override
    protected Class<? extends Controller> getControllerClass() {
    	return ExchangeController.class;
    }
    
    @Override
    public int getTypeValue(PublicHabitat$Type$PublicType type) {
    	return type.getExchangeValue();
    }
    @Override
    public boolean isEnabled() {
    	// Always enabled, so availability hinges only on the exchange habitat threshold below.
    	return true;
    }
    @Override
    public int getRequiredCount() {
    	// With a threshold of 3 and 3 habitats, 3 - 3 = 0, which satisfies the <= 0 test in
    	// isAvailable.
    	return this.defaultValues.exchangeRequiredHabitats;
    }

}
