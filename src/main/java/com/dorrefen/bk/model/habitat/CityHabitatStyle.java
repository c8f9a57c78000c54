/*
 * Supplies the fixed text, image and shape set for one habitat style as a subclass of
 * HabitatResources. Almost every method returns a constant id from StringIds or DrawableIds, and
 * two return literal name strings. addToPath appends this style's map marker to a Path the caller
 * owns, and allowsArchitect reads a flag from the current GameSession2 default values. The class
 * has no fields, so its methods can be called in any order and no call depends on an earlier one.
 * Some ids are also returned by the fortress and metropolis styles, but each class holds its own
 * copy, so editing a constant here leaves the others unchanged.
 */
package com.dorrefen.bk.model.habitat;

import android.graphics.Path;

import app.support.DrawableIds;
import app.support.StringIds;
import com.dorrefen.bk.model.GameSession2;

/**
 * Package-private, so code outside com.dorrefen.bk.model.habitat cannot name or construct this
 * class directly.
 */
class CityHabitatStyle extends HabitatResources {

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#requirementTitleRes()
	 */
	@Override
	public int requirementTitleRes() {
		// tutorialTitleRes returns the same id, and unitsTitleRes and unitsTextRes also return
		// one shared id.
		return StringIds.A4;
	}
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#unitsTitleRes()
	 */
	@Override
	public int unitsTitleRes() {
		return StringIds.s4;
	}
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#tutorialTitleRes()
	 */
	@Override
	public int tutorialTitleRes() {
		return StringIds.A4;
	}
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#unitsTextRes()
	 */
	@Override
	public int unitsTextRes() {
		return StringIds.s4;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#buildingsTitleRes()
	 */
	@Override
	public int buildingsTitleRes() {
		return StringIds.gc;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#shortDescriptionRes()
	 */
	@Override
	public int shortDescriptionRes() {
		return StringIds.mc;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#descriptionRes()
	 */
	@Override
	public int descriptionRes() {
		return StringIds.vc;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#limitReachedTitleRes()
	 */
	@Override
	public int limitReachedTitleRes() {
		// The fortress and metropolis styles return this same qd id, so changing it here alone
		// makes the three styles' titles differ.
		return StringIds.qd;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#conquestDescriptionRes()
	 */
	@Override
	public int conquestDescriptionRes() {
		return StringIds.Dr;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#tutorialTextRes()
	 */
	@Override
	public int tutorialTextRes() {
		return StringIds.w4;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getExpansionName()
	 */
	@Override
	public String getExpansionName() {
		// Unlike most methods here, this returns a literal name rather than a resource id. The
		// other two styles follow the same pattern with their own prefix, and getConstructionName
		// ends in "Construction" instead.
		return "CityExpansion";
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#notificationTitleRes()
	 */
	@Override
	public int notificationTitleRes() {
		return StringIds.vh;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#renameDescriptionRes()
	 */
	@Override
	public int renameDescriptionRes() {
		return StringIds.Wb;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#nameRes()
	 */
	@Override
	public int nameRes() {
		return StringIds.V9;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#helpTextRes()
	 */
	@Override
	public int helpTextRes() {
		return StringIds.Y9;
	}
	
	@Override
	public String getConstructionName() {
		// Also a literal; the fortress and metropolis styles put their own prefix in front of
		// "Construction".
		return "CityConstruction";
	}
	
	@Override
	public int upgradeDescriptionRes() {
		return StringIds.Pd;
	}
	
	@Override
	public int smallIconRes() {
		return DrawableIds.d3;
	}
	
	@Override
	public int iconRes() {
		return DrawableIds.j1;
	}
	
	@Override
	public int relocateTitleRes() {
		return StringIds.hm;
	}
	
	@Override
	public int transitDescriptionRes() {
		return StringIds.Yb;
	}
	
	@Override
	public int conquestTitleRes() {
		return StringIds.Xb;
	}
	
	@Override
	public int unitIconRes() {
		return DrawableIds.g5;
	}
	
	@Override
	public int pointsDescriptionRes() {
		return StringIds.Uf;
	}
	
	@Override
	public int upgradeConfirmRes() {
		return StringIds.kw;
	}
	
	@Override
	public int foundSuccessRes() {
		// The fortress style returns this same id from unitsTitleRes.
		return StringIds.Mb;
	}
	
	@Override
	public void addToPath(Path path, float x, float y) {
		// Appends a circle of radius 0.75 as a new contour, without clearing the path or changing
		// its fill type. For x=2, y=3 it spans 1.25 to 2.75 on both axes, which is wide enough to
		// enclose the fortress style's unit square, whose corners lie about 0.71 from the center.
		path.addCircle(x, y, 0.75f, Path.Direction.CW);
	}

	@Override
	public int buildingsTextRes() {
		return StringIds.pe;
	}

	@Override
	public int conquestIconRes() {
		return DrawableIds.c;
	}

	@Override
	public int upgradeHintRes() {
		return StringIds.kq;
	}

	@Override
	public int infoTitleRes() {
		return StringIds.N;
	}

	@Override
	public int limitReachedTextRes() {
		return StringIds.jk;
	}

	@Override
	public int upgradeFailedRes() {
		return StringIds.J;
	}

	@Override
	public int transitTitleRes() {
		return StringIds.t;
	}

	@Override
	public int overlayRes() {
		return DrawableIds.v7;
	}

	@Override
	public int foundTitleRes() {
		return StringIds.Em;
	}

	@Override
	public int abandonTitleRes() {
		return StringIds.do__2;
	}

	@Override
	public int upgradeTitleRes() {
		return StringIds.y;
	}

	@Override
	public int pluralNameRes() {
		return StringIds.Tv;
	}

	@Override
	public int notificationTextRes() {
		return StringIds.ft;
	}

	@Override
	public int headerImageRes() {
		return DrawableIds.W0;
	}

	@Override
	public int abandonDescriptionRes() {
		return StringIds.Y2;
	}

	@Override
	public int foundIconRes() {
		return DrawableIds.X0;
	}

	@Override
	public int relocateIconRes() {
		return DrawableIds.I8;
	}

	@Override
	public int helpTitleRes() {
		return StringIds.F4;
	}

	@Override
	public boolean allowsArchitect() {
		// Fetches the session singleton on every call instead of caching the result, so the answer
		// follows the current default values. Each of the three styles reads a different flag from
		// those defaults.
		return GameSession2.getInstance().getDefaultValues().featureArchitectFortress;
	}
	
	@Override
	public int upgradeHintTitleRes() {
		return StringIds.n3;
	}
	
	@Override
	public int mapIconSelectedRes() {
		return DrawableIds.i7;
	}
	
	@Override
	public int renameTitleRes() {
		return StringIds.uq;
	}
	
	@Override
	public int abandonIconRes() {
		return DrawableIds.V8;
	}
	
	@Override
	public int getAngle() {
		// The metropolis style also returns 45 and the fortress style returns 0; addToPath in this
		// class does not read this value.
		return 45;
	}

	@Override
	public int backgroundRes() {
		return DrawableIds.c3;
	}

	@Override
	public int requirementTextRes() {
		return StringIds.Pb;
	}

	@Override
	public int foundDescriptionRes() {
		return StringIds.O5;
	}

	@Override
	public int upgradeImageRes() {
		return DrawableIds.V1;
	}
	
	@Override
	public int conquestSuccessRes() {
		return StringIds.Cr;
	}

	@Override
	public int infoTextRes() {
		return StringIds.Hq;
	}

	@Override
	public int pointsLabelRes() {
		return StringIds.F8;
	}

	@Override
	public int relocateDescriptionRes() {
		return StringIds.jq;
	}

	@Override
	public int upgradeSuccessRes() {
		return StringIds.Da;
	}
	
	@Override
	public int badgeRes() {
		return StringIds.Z8;
	}
	
	@Override
	public int listIconRes() {
		// Returns the same id as upgradeSuccessRes.
		return StringIds.Da;
	}
	
	@Override
	public int mapIconRes() {
		return DrawableIds.R2;
	}
	
	@Override
	public int buildingIconRes() {
		return DrawableIds.S2;
	}

	@Override
	public int reservedIconResId() {
		// The fortress type's reservation image, as the map draws it.
		return DrawableIds.fortReservation;
	}
}
