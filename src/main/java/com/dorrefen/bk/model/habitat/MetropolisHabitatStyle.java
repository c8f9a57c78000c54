/*
 * Supplies the fixed text, image and shape set for one habitat style as a subclass of
 * HabitatResources. Most methods return a constant id from StringIds or DrawableIds, and two
 * return literal name strings. addToPath appends a triangle marker to a Path the caller owns and
 * also switches that whole path to even-odd filling. allowsArchitect reads a flag from the current
 * GameSession2 default values. No fields are kept, so the methods can be called in any order, and
 * ids shared with the city and fortress styles are separate constants in each class.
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
class MetropolisHabitatStyle extends HabitatResources {

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#addToPath(android.graphics.Path, float, float)
	 */
	@Override
	public void addToPath(Path path, float x, float y) {
		// All four bounds lie 0.75 from the center, the same distance as the city circle's radius,
		// so the triangle fits the same 1.5 by 1.5 box.
		float top = (y - 0.75f);
		float bottom = (y + 0.75f);
		float left = (x - 0.75f);
		float right = (x + 0.75f);

		// The fill type belongs to the whole Path, so this also makes contours added earlier to
		// the same path use even-odd filling, where overlapping regions alternate between filled
		// and empty. The city and fortress styles leave the fill type as it is.
		path.setFillType(Path.FillType.EVEN_ODD);
		// Android's y axis points down, so top (y - 0.75) puts the apex above the center. For x=2,
		// y=3 the three points are (2, 2.25), (2.75, 3.75) and (1.25, 3.75).
		path.moveTo(x, top);
		path.lineTo(right, bottom);
		path.lineTo(left, bottom);
		// Draws the last edge back to the apex explicitly, so close() only marks the contour
		// closed and adds no further edge.
		path.lineTo(x, top);
		path.close();
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#requirementTitleRes()
	 */
	@Override
	public int requirementTitleRes() {
		// tutorialTitleRes returns the same id, and unitsTitleRes and unitsTextRes also return
		// one shared id.
		return StringIds.Ca;
	}
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#unitsTitleRes()
	 */
	@Override
	public int unitsTitleRes() {
		return StringIds.ug;
	}
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#tutorialTitleRes()
	 */
	@Override
	public int tutorialTitleRes() {
		return StringIds.Ca;
	}
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#unitsTextRes()
	 */
	@Override
	public int unitsTextRes() {
		return StringIds.ug;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#buildingsTitleRes()
	 */
	@Override
	public int buildingsTitleRes() {
		return StringIds.cc;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#shortDescriptionRes()
	 */
	@Override
	public int shortDescriptionRes() {
		return StringIds.kc;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#descriptionRes()
	 */
	@Override
	public int descriptionRes() {
		return StringIds.uc;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#limitReachedTitleRes()
	 */
	@Override
	public int limitReachedTitleRes() {
		// The city and fortress styles return this same qd id, so changing it here alone makes the
		// styles' titles differ.
		return StringIds.qd;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#conquestDescriptionRes()
	 */
	@Override
	public int conquestDescriptionRes() {
		return StringIds.Br;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#tutorialTextRes()
	 */
	@Override
	public int tutorialTextRes() {
		return StringIds.vg;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getExpansionName()
	 */
	@Override
	public String getExpansionName() {
		// Returns a literal name rather than a resource id. getConstructionName uses the same
		// "Metropolis" prefix with "Construction", matching the other two styles.
		return "MetropolisExpansion";
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#notificationTitleRes()
	 */
	@Override
	public int notificationTitleRes() {
		return StringIds.uh;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#renameDescriptionRes()
	 */
	@Override
	public int renameDescriptionRes() {
		return StringIds.B4;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#nameRes()
	 */
	@Override
	public int nameRes() {
		return StringIds.X9;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#helpTextRes()
	 */
	@Override
	public int helpTextRes() {
		return StringIds.aa;
	}
	
	@Override
	public String getConstructionName() {
		return "MetropolisConstruction";
	}
	
	@Override
	public int upgradeDescriptionRes() {
		return StringIds.Od;
	}
	
	@Override
	public int smallIconRes() {
		return DrawableIds.o1;
	}
	
	@Override
	public int iconRes() {
		return DrawableIds.i1;
	}
	
	@Override
	public int relocateTitleRes() {
		return StringIds.gm;
	}
	
	@Override
	public int transitDescriptionRes() {
		return StringIds.C4;
	}
	
	@Override
	public int conquestTitleRes() {
		return StringIds.r4;
	}
	
	@Override
	public int unitIconRes() {
		return DrawableIds.f5;
	}
	
	@Override
	public int pointsDescriptionRes() {
		return StringIds.Sf;
	}
	
	@Override
	public int upgradeConfirmRes() {
		return StringIds.ow;
	}
	
	@Override
	public int foundSuccessRes() {
		// The city style returns this same id from unitsTitleRes.
		return StringIds.s4;
	}

	@Override
	public int buildingsTextRes() {
		return StringIds.oe;
	}

	@Override
	public int conquestIconRes() {
		return DrawableIds.b;
	}

	@Override
	public int upgradeHintRes() {
		return StringIds.re;
	}

	@Override
	public int infoTitleRes() {
		return StringIds.M;
	}

	@Override
	public int limitReachedTextRes() {
		return StringIds.ik;
	}

	@Override
	public int upgradeFailedRes() {
		return StringIds.I;
	}

	@Override
	public int transitTitleRes() {
		return StringIds.s;
	}

	@Override
	public int overlayRes() {
		return DrawableIds.u7;
	}

	@Override
	public int foundTitleRes() {
		return StringIds.Dm;
	}

	@Override
	public int abandonTitleRes() {
		return StringIds.co;
	}

	@Override
	public int upgradeTitleRes() {
		return StringIds.A;
	}

	@Override
	public int pluralNameRes() {
		return StringIds.cr;
	}

	@Override
	public int notificationTextRes() {
		return StringIds.et;
	}

	@Override
	public int headerImageRes() {
		return DrawableIds.U0;
	}

	@Override
	public int abandonDescriptionRes() {
		return StringIds.X2;
	}

	@Override
	public int foundIconRes() {
		return DrawableIds.V0;
	}

	@Override
	public int relocateIconRes() {
		return DrawableIds.H8;
	}

	@Override
	public int helpTitleRes() {
		return StringIds.l3;
	}

	@Override
	public boolean allowsArchitect() {
		// Fetches the session singleton on every call rather than caching the result, so the
		// answer follows the current default values. Each of the three styles reads a different
		// flag from those defaults.
		return GameSession2.getInstance().getDefaultValues().featureArchitectCity;
	}
	
	@Override
	public int upgradeHintTitleRes() {
		return StringIds.m3;
	}
	
	@Override
	public int mapIconSelectedRes() {
		return DrawableIds.h7;
	}
	
	@Override
	public int renameTitleRes() {
		return StringIds.tq;
	}
	
	@Override
	public int abandonIconRes() {
		return DrawableIds.U8;
	}

	@Override
	public int getAngle() {
		// Same value as the city style, while the fortress style returns 0; addToPath builds its
		// triangle unrotated and never reads this value.
		return 45;
	}
	
	@Override
	public int backgroundRes() {
		return DrawableIds.n1;
	}
	
	@Override
	public int requirementTextRes() {
		return StringIds.v4;
	}
	
	@Override
	public int foundDescriptionRes() {
		return StringIds.N5;
	}
	
	@Override
	public int upgradeImageRes() {
		return DrawableIds.U1;
	}
	
	@Override
	public int conquestSuccessRes() {
		return StringIds.Ar;
	}
	
	@Override
	public int infoTextRes() {
		return StringIds.rq;
	}
	
	@Override
	public int pointsLabelRes() {
		return StringIds.H8;
	}
	
	@Override
	public int relocateDescriptionRes() {
		// relocateDescriptionRes, upgradeSuccessRes and listIconRes return the same ids in all three
		// styles.
		return StringIds.jq;
	}
	
	@Override
	public int upgradeSuccessRes() {
		return StringIds.Da;
	}
	
	@Override
	public int badgeRes() {
		return StringIds.iu;
	}
	
	@Override
	public int listIconRes() {
		return StringIds.Da;
	}
	
	@Override
	public int mapIconRes() {
		return DrawableIds.P2;
	}
	
	@Override
	public int buildingIconRes() {
		return DrawableIds.Q2;
	}

	@Override
	public int reservedIconResId() {
		// The city type's reservation image, as the map draws it.
		return DrawableIds.cityReservation;
	}
}
