/*
 * Base type for actions run across several of a player's habitats. Each subclass supplies its
 * icon, title resource, target controller, enable flag and required habitat count. This class
 * resolves the title text once when built, decides availability, orders actions and launches them.
 * launch stores the action itself in the Bundle under "multiHabitatAction", which is why the type
 * is Serializable.
 */
package com.dorrefen.bk.ui.multihabitat;

import android.content.Context;
import android.os.Bundle;

import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.Empire;
import com.dorrefen.bk.model.habitat.PublicHabitat$Type$PublicType;

import java.io.Serializable;

public abstract class MultiHabitatAction implements Serializable, Comparable<MultiHabitatAction> {

	protected final Empire defaultValues;
	protected final int playerHabitatCount;
	public final String text;
	@Override
	public int compareTo(MultiHabitatAction another) {
		return compareWith(another);
	}

	protected MultiHabitatAction(Empire defaultValues, int playerHabitatCount,
								 Context context) {
		this.defaultValues = defaultValues;
		this.playerHabitatCount = playerHabitatCount;
		
		// getTitleRes runs from the constructor, before any subclass field initialisers, so
		// overrides must not read subclass fields.
		this.text = context.getString(getTitleRes());
		
	}
	
	public void launch(Controller controller) {
		Bundle bundle = new Bundle(1);
		bundle.putSerializable("multiHabitatAction", this);
		controller.getParent().openChildController(getControllerClass(), bundle);
	}
	public abstract int getIconRes();
	public abstract int getIconResFor(Context context);
	protected abstract int getTitleRes();

	protected abstract Class<? extends Controller> getControllerClass();
	public abstract int getTypeValue(PublicHabitat$Type$PublicType type);

	public boolean isAvailable() {
		// Available only when the player owns at least the required number of habitats and the
		// subclass enables it; with 5 required and 4 owned, 5 - 4 = 1 > 0, so it is not available.
		return this.getRequiredCount() - (this.playerHabitatCount) <= 0 && isEnabled();
	}
	public abstract boolean isEnabled();

	public abstract int getRequiredCount();

	public int compareWith(MultiHabitatAction action) {
		int cmp = Integer.valueOf(this.getRequiredCount()).compareTo(
				action.getRequiredCount());
		if (cmp == 0) {
			// Equal required counts fall back to title order; String.valueOf turns a null text on
			// the left side into "null".
			cmp = String.valueOf(this.text).compareTo(action.text);
		}
		return cmp;
	}
}
