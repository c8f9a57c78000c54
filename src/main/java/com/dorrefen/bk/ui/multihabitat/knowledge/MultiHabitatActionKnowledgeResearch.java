/*
 * Multi-habitat action that runs knowledge research. It is always enabled, gated only by the
 * Empire research habitat threshold, and launching it opens KnowledgeResearchController.
 */
package com.dorrefen.bk.ui.multihabitat.knowledge;

import android.content.Context;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.Empire;
import com.dorrefen.bk.model.habitat.PublicHabitat$Type$PublicType;
import com.dorrefen.bk.ui.multihabitat.MultiHabitatAction;
import com.dorrefen.bk.ui.multihabitat.common.controller.KnowledgeResearchController;

public class MultiHabitatActionKnowledgeResearch extends MultiHabitatAction {

    public MultiHabitatActionKnowledgeResearch(Empire defaultValues,
											   int playerHabitatCount,
											   Context context) {
        super(defaultValues, playerHabitatCount, context);
    }
    
    @Override
    public int getIconRes() {
        return R.drawable.research;
    }

    /**
     * Callers must treat the returned 0 as "no icon", because Android never issues 0 as a resource
     * id.
     */
    @Override
    public int getIconResFor(Context context) {
        // no separate icon for this action
        return 0;
    }
    
    @Override
    public int getTitleRes() {
        return R.string.execute_research;
    }
    
    @Override
    protected Class<? extends Controller> getControllerClass() {
    	return KnowledgeResearchController.class;
    }
	
	@Override
	public int getTypeValue(PublicHabitat$Type$PublicType type) {
		// Reads this action's own per-type value from the habitat type, so each action subclass
		// picks a different getter.
		return type.getKnowledgeResearchValue();
	}
	@Override
	public boolean isEnabled() {
		// Constant true, so only the habitat count from getRequiredCount can make this action
		// unavailable.
		return true;
	}
	@Override
	public int getRequiredCount() {
		return this.defaultValues.knowledgeResearchRequiredHabitats;
	}
 }
