/*
 * Supplies the fixed text, image and shape set for one habitat style as a subclass of
 * HabitatResources. Nearly every method returns a constant id from StringIds or DrawableIds, and
 * two return literal name strings. addToPath appends a square marker to a Path the caller owns,
 * and allowsArchitect reads a flag from the current GameSession2 default values. The class keeps
 * no fields, so no call depends on another or on call order. Ids it shares with the city and
 * metropolis styles are separate constants in each class, so a change here does not carry over to
 * them.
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
class FortressHabitatStyle extends HabitatResources {

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#requirementTitleRes()
	 */
	@Override
	public int requirementTitleRes() {
		// The same id is returned by tutorialTitleRes, and unitsTitleRes and unitsTextRes also
		// return one shared id.
		return StringIds.Vb;
	}
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#unitsTitleRes()
	 */
	@Override
	public int unitsTitleRes() {
		return StringIds.Mb;
	}
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#tutorialTitleRes()
	 */
	@Override
	public int tutorialTitleRes() {
		return StringIds.Vb;
	}
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#unitsTextRes()
	 */
	@Override
	public int unitsTextRes() {
		return StringIds.Mb;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#buildingsTitleRes()
	 */
	@Override
	public int buildingsTitleRes() {
		return StringIds.Xl;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#shortDescriptionRes()
	 */
	@Override
	public int shortDescriptionRes() {
		return StringIds.dj;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#descriptionRes()
	 */
	@Override
	public int descriptionRes() {
		return StringIds.tc;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#limitReachedTitleRes()
	 */
	@Override
	public int limitReachedTitleRes() {
		// The city and metropolis styles return this same qd id, so changing it here alone makes
		// the styles' titles differ.
		return StringIds.qd;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#conquestDescriptionRes()
	 */
	@Override
	public int conquestDescriptionRes() {
		return StringIds.zr;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#tutorialTextRes()
	 */
	@Override
	public int tutorialTextRes() {
		return StringIds.Qb;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getExpansionName()
	 */
	@Override
	public String getExpansionName() {
		// Returns a literal name rather than a resource id. getConstructionName uses the same
		// "Fortress" prefix with "Construction", matching the pattern the other two styles follow.
		return "FortressExpansion";
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#notificationTitleRes()
	 */
	@Override
	public int notificationTitleRes() {
		return StringIds.th;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#renameDescriptionRes()
	 */
	@Override
	public int renameDescriptionRes() {
		return StringIds.S3;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#nameRes()
	 */
	@Override
	public int nameRes() {
		return StringIds.W9;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#helpTextRes()
	 */
	@Override
	public int helpTextRes() {
		return StringIds.Z9;
	}
	
	@Override
	public String getConstructionName() {
		return "FortressConstruction";
	}
	
	@Override
	public int upgradeDescriptionRes() {
		return StringIds.Md;
	}
	
	@Override
	public int smallIconRes() {
		return DrawableIds.C0;
	}
	
	@Override
	public int iconRes() {
		return DrawableIds.h1;
	}
	
	@Override
	public int relocateTitleRes() {
		return StringIds.fm;
	}
	
	@Override
	public int transitDescriptionRes() {
		return StringIds.W3;
	}
	
	@Override
	public int conquestTitleRes() {
		return StringIds.wd;
	}
	
	@Override
	public int unitIconRes() {
		return DrawableIds.e5;
	}
	
	@Override
	public int pointsDescriptionRes() {
		return StringIds.Rf;
	}
	
	@Override
	public int upgradeConfirmRes() {
		return StringIds.jw;
	}
	
	/**
	 * Unlike the city and metropolis styles, whose foundSuccessRes ids are also another style's
	 * unitsTitleRes, M3 is returned by no other method in these three styles.
	 */
	@Override
	public int foundSuccessRes() {
		return StringIds.M3;
	}
	
	@Override
	public void addToPath(Path path, float x, float y) {
		// Appends an axis-aligned square of side 1 centered on (x, y), without clearing the path
		// or changing its fill type. For x=2, y=3 the corners are (1.5, 2.5) and (2.5, 3.5). Its
		// half-diagonal of about 0.71 keeps the square inside the 0.75 radius of the city style's
		// circle.
		path.addRect(x - 0.5f, y - 0.5f, x + 0.5f, y + 0.5f, Path.Direction.CW);
	}

	@Override
	public int buildingsTextRes() {
		return StringIds.ne;
	}

	@Override
	public int conquestIconRes() {
		return DrawableIds.a;
	}

	@Override
	public int upgradeHintRes() {
		return StringIds.iq;
	}

	@Override
	public int infoTitleRes() {
		return StringIds.L;
	}

	@Override
	public int limitReachedTextRes() {
		return StringIds.hk;
	}

	@Override
	public int upgradeFailedRes() {
		return StringIds.H;
	}

	@Override
	public int transitTitleRes() {
		return StringIds.r;
	}

	@Override
	public int overlayRes() {
		return DrawableIds.t7;
	}

	@Override
	public int foundTitleRes() {
		return StringIds.Cm;
	}

	@Override
	public int abandonTitleRes() {
		return StringIds.bo;
	}

	@Override
	public int upgradeTitleRes() {
		return StringIds.x;
	}

	@Override
	public int pluralNameRes() {
		return StringIds.Sv;
	}

	@Override
	public int notificationTextRes() {
		return StringIds.dt;
	}

	@Override
	public int headerImageRes() {
		return DrawableIds.S0;
	}

	@Override
	public int abandonDescriptionRes() {
		return StringIds.Z2;
	}

	@Override
	public int foundIconRes() {
		return DrawableIds.T0;
	}

	@Override
	public int relocateIconRes() {
		return DrawableIds.J8;
	}

	@Override
	public int helpTitleRes() {
		return StringIds.E4;
	}

	@Override
	public boolean allowsArchitect() {
		// Fetches the session singleton on every call rather than caching the result, so the
		// answer follows the current default values. Each of the three styles reads a different
		// flag from those defaults.
		return GameSession2.getInstance().getDefaultValues().featureArchitect;
	}
	
	@Override
	public int upgradeHintTitleRes() {
		return StringIds.k3;
	}
	
	@Override
	public int mapIconSelectedRes() {
		return DrawableIds.g7;
	}
	
	@Override
	public int renameTitleRes() {
		return StringIds.sq;
	}
	
	@Override
	public int abandonIconRes() {
		return DrawableIds.T8;
	}
	
	@Override
	public int getAngle() {
		// Zero here, while the city and metropolis styles return 45; addToPath draws its square
		// unrotated and never reads this value.
		return 0;
	}
	
	@Override
	public int backgroundRes() {
		return DrawableIds.f1;
	}
	
	@Override
	public int requirementTextRes() {
		return StringIds.Q3;
	}
	
	@Override
	public int foundDescriptionRes() {
		return StringIds.M5;
	}
	
	@Override
	public int upgradeImageRes() {
		return DrawableIds.W1;
	}
	
	@Override
	public int conquestSuccessRes() {
		return StringIds.yr;
	}
	
	@Override
	public int infoTextRes() {
		return StringIds.qq;
	}
	
	@Override
	public int pointsLabelRes() {
		return StringIds.G8;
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
		return StringIds.Y8;
	}
	
	/**
	 * Returns the same id as upgradeSuccessRes.
	 */
	@Override
	public int listIconRes() {
		return StringIds.Da;
	}
	
	@Override
	public int mapIconRes() {
		return DrawableIds.O2;
	}
	
	@Override
	public int buildingIconRes() {
		return DrawableIds.T2;
	}

	@Override
	public int reservedIconResId() {
		// The castle type's reservation image, as the map draws it.
		return DrawableIds.villageReservation;
	}
}
