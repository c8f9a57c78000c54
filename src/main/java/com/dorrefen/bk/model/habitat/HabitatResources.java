package com.dorrefen.bk.model.habitat;

import android.graphics.Path;

import com.dorrefen.bk.R;

/**
 * Per public habitat type: the string and drawable ids of its texts and images, its upgrade keys,
 * its map marker and whether the architect may be hired for it. Each id getter returns 0 when the
 * type has no such resource.
 */
public abstract class HabitatResources {

	/** Identifier of the habitat upgrade that expands this type, or null. */
	public abstract String getExpansionName();

	/** Identifier of the habitat upgrade that builds this type, or null. */
	public abstract String getConstructionName();

	public abstract boolean allowsArchitect();

	public abstract int getAngle();

	/** Adds this type's map marker, centred on (x, y), to the path. */
	public abstract void addToPath(Path path, float x, float y);

	public abstract int smallIconRes();

	public abstract int iconRes();

	public abstract int unitIconRes();

	public abstract int conquestIconRes();

	public abstract int overlayRes();

	public abstract int headerImageRes();

	public abstract int foundIconRes();

	public abstract int relocateIconRes();

	public abstract int mapIconSelectedRes();

	public abstract int abandonIconRes();

	public abstract int backgroundRes();

	public abstract int upgradeImageRes();

	public abstract int mapIconRes();

	public abstract int buildingIconRes();

	public abstract int requirementTitleRes();

	public abstract int unitsTitleRes();

	public abstract int tutorialTitleRes();

	public abstract int unitsTextRes();

	public abstract int buildingsTitleRes();

	public abstract int shortDescriptionRes();

	public abstract int descriptionRes();

	public abstract int limitReachedTitleRes();

	public abstract int conquestDescriptionRes();

	public abstract int tutorialTextRes();

	public abstract int notificationTitleRes();

	public abstract int renameDescriptionRes();

	public abstract int nameRes();

	public abstract int helpTextRes();

	public abstract int upgradeDescriptionRes();

	public abstract int relocateTitleRes();

	public abstract int transitDescriptionRes();

	public abstract int conquestTitleRes();

	public abstract int pointsDescriptionRes();

	public abstract int upgradeConfirmRes();

	public abstract int foundSuccessRes();

	public abstract int buildingsTextRes();

	public abstract int upgradeHintRes();

	public abstract int infoTitleRes();

	public abstract int limitReachedTextRes();

	public abstract int upgradeFailedRes();

	public abstract int transitTitleRes();

	public abstract int foundTitleRes();

	public abstract int abandonTitleRes();

	public abstract int upgradeTitleRes();

	public abstract int pluralNameRes();

	public abstract int notificationTextRes();

	public abstract int abandonDescriptionRes();

	public abstract int helpTitleRes();

	public abstract int upgradeHintTitleRes();

	public abstract int renameTitleRes();

	public abstract int requirementTextRes();

	public abstract int foundDescriptionRes();

	public abstract int conquestSuccessRes();

	public abstract int infoTextRes();

	public abstract int pointsLabelRes();

	public abstract int relocateDescriptionRes();

	public abstract int upgradeSuccessRes();

	public abstract int badgeRes();

	public abstract int listIconRes();

	/** Image of a reserved habitat of this type, 0 when the type has none. */
	public int reservedIconResId() {
		return 0;
	}

	/** Title of a habitat reserved by one player: formatted with the player's name and the date the reservation ends. */
	public int getCountTitleRes() {
		return R.string.habitatReservedByUntil;
	}

	/** Title of a habitat reserved by several players: formatted with the date the first reservation ends. */
	public int getReservedTitleRes() {
		return R.string.habitatReservedSeveralUntil;
	}

	/** Title of the menu item that writes to the habitat's owner. */
	public int getSendMessageTitle() {
		return R.string.habitatSendMessageTitle;
	}

	/** Title of the menu item that highlights the habitat on the map. */
	public int getHighlightTitle() {
		return R.string.highlight;
	}

	/** Title of the menu item that copies the habitat's link. */
	public int getCopyHabitatTitle() {
		return R.string.habitatCopyLinkTitle;
	}

	/** Label of the take-habitat action while it waits for a date: formatted with that date. */
	public int getActionTimedLabel() {
		return R.string.habitatActionAvailableFrom;
	}

	/** Text of the action that expands this type's radius. */
	public int getExpandActionId() {
		return R.string.habitatExpandRadiusAction;
	}

	/** Title of the distance-upgrade popup. */
	public int getDistanceUpgradeTitle() {
		return R.string.habitatDistanceUpgradeTitle;
	}

	/**
	 * Text of the distance-upgrade popup: formatted with the current distance, the next distance,
	 * the silver cost, the silver name, the silver held and the silver name.
	 */
	public int getDistanceUpgradeText() {
		return R.string.habitatDistanceUpgradeText;
	}

	/** Icon of the distance-upgrade purchase button, which is paid in silver. */
	public int getDistanceUpgradeIcon() {
		return R.drawable.silverIcon;
	}

	/** Warning shown when the chosen habitat is already the player's own. */
	public int getOwnHabitatWarning() {
		return R.string.habitatOwnWarning;
	}

	/** Warning shown when the chosen habitat is a fortress, city or metropolis center. */
	public int getCenterHabitatWarning() {
		return R.string.habitatCenterWarning;
	}

    /** String id of the type's name (titles of the type's sections and menu items). */
    public int getTitleId() {
        return nameRes();
    }

    /** String id of the type's name, as the type selection rows show it. */
    public int getTitleRes() {
        return nameRes();
    }

    /** String id of the type's name, as a label under a habitat. */
    public int getLabelRes() {
        return nameRes();
    }

    /** String id of the type's plural name (headers and rows that stand for all habitats of the type). */
    public int getStringRes() {
        return pluralNameRes();
    }

    /** Same as getStringRes. */
    public int getDisplayText() {
        return pluralNameRes();
    }

    /** Drawable id of the type's icon. */
    public int getImageRes() {
        return iconRes();
    }

    /** Same as getImageRes. */
    public int getIcon() {
        return iconRes();
    }

    /** Drawable id of the type's take-habitat action (the found-habitat icon). */
    public int getActionIcon() {
        return foundIconRes();
    }

    /** String id of the type's take-habitat action (the found-habitat title). */
    public int getActionLabel() {
        return foundTitleRes();
    }
}
