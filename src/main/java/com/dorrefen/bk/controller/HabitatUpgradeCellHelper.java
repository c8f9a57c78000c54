/*
 * Turns one habitat upgrade offered for a habitat into a cell title and a status line. The
 * constructor sets the upgrade type from the upgrade's identifier string and records whether the
 * habitat the upgrade targets is the session's selected habitat; both are final fields and never
 * change. getStatus runs an ordered chain of checks (conquest, existing fortress center, running
 * builds, knowledge, buildings, resources, fortress counts), and both getStatusText and canBuild
 * read its result. Each requirement check runs against the place returned by getUpgradeHabitat,
 * which is either the owned habitat or the optional public habitat.
 */
package com.dorrefen.bk.controller;

import android.content.Context;

import app.support.GameSession;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.model.server.HabitatUpgrade;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatCollection;
import com.dorrefen.bk.model.habitat.HabitatType;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.util.collections.ArrayUtils;

import java.util.Iterator;

public class HabitatUpgradeCellHelper implements HabitatObject{
	/**
	 * True only when a habitat is selected and its getId equals getId2 of the place the upgrade
	 * targets.
	 */
	private final transient boolean sameHabitat;
	private final PublicHabitat publicHabitat;

	enum UpgradeType {
		FORTRESS_CENTER, FORTRESS_EXPANSION, FORTRESS_CONSTRUCTION
	}
	
	protected final GameSession context;
	private final Habitat habitat;
	private final HabitatUpgrade upgrade;
	private final transient UpgradeType upgradeType;
	
	public HabitatUpgradeCellHelper(GameSession context, Habitat habitat, HabitatUpgrade upgrade) {
		this(context, habitat, null, upgrade);
	}
	
	public HabitatUpgradeCellHelper(GameSession context, Habitat habitat, PublicHabitat publicHabitat, HabitatUpgrade upgrade) {
		super();
		this.context = context;
		this.publicHabitat = publicHabitat;
		this.habitat = habitat;
		this.upgrade = upgrade;
		
		// Any identifier other than the two names below keeps FORTRESS_CENTER.
		UpgradeType upgradeType = UpgradeType.FORTRESS_CENTER;
		// Upgrade type
		if ("FortressExpansion".compareTo(this.upgrade.identifier) == 0) {
			upgradeType = UpgradeType.FORTRESS_EXPANSION;
		} else if ("FortressConstruction".compareTo(this.upgrade.identifier) == 0) {
			upgradeType = UpgradeType.FORTRESS_CONSTRUCTION;
		}
		this.upgradeType = upgradeType;
		
    	// Must run after upgradeType is assigned, because getUpgradeHabitat reads it to choose
    	// between habitat and publicHabitat.
    	Habitat fortress = context.session.getSelectedHabitat();
    	PublicHabitat place = getUpgradeHabitat();
    	sameHabitat = fortress != null && place.getId2() == fortress.getId();
	}
	
	public CharSequence getTitle() {
		final String title;
		// Set the title for the cell.
		if (PublicHabitat.Type.BASE.equals(habitat.getType())) {
			title = context.getString(R.string.construct_fortress_center);
		} else {
			title = context.getString(R.string.fortress_expansion);
		}
		return title;
	}
	
	public String getStatusText() {
		String statusString = null;
		HabitatUpgradeCellHelper.Status status = HabitatUpgradeCellHelper.Status.NONE;
		// A non-base habitat that is the selected one shows no status.
		if (!PublicHabitat.Type.BASE.equals(habitat.getType()) && sameHabitat) {
			status = HabitatUpgradeCellHelper.Status.NONE;
		} else {
			status = getStatus(true);
		}
		
		switch (status) {
			case IN_PROGRESS: {
				statusString = context.getString(R.string.in_progress);
				break;
			}
			case REQUIRES_KNOWLEDGE: {
				// Only the first required knowledge is named. Index 0 exists here because
				// REQUIRES_KNOWLEDGE is returned only when hasKnowledgeRequirement has seen a
				// non-empty array. An unknown id is shown as its raw number.
				Knowledge knowledge = (Knowledge) context.session.gameModel.knowledge.findById(upgrade.requiredKnowledges[0]);
				if (knowledge != null) {
					statusString = context.getString(R.string.required_xs, knowledge.getLocalizedName(context));
				} else {
					statusString = context.getString(R.string.required_xs, String.valueOf(upgrade.requiredKnowledges[0]));
				}
				break;
			}
			case REQUIRES_UPGRADE: {
				statusString = context.getString(R.string.required_xs, context.getString(R.string.fully_developed_castle));
				break;
			}
			case REQUIRES_RESOURCES: {
				// Only the first resource entry is shown, as amount plus name. When the resource
				// is not found, only the key is shown and the amount is dropped.
				int key = upgrade.buildResourceDictionary.keyAt(0);
				int amount = upgrade.buildResourceDictionary.valueAt(0);
				GameResource resource = context.session.gameModel.resources.findById(key);
				if (resource != null) {
					statusString = context.getString(R.string.required_xs, String.valueOf(amount) + " " + resource.getLocalizedName(context));
				} else {
					statusString = context.getString(R.string.required_xs, String.valueOf(key));
				}	
				break;
			}
			case CAN_BUILD: {
				statusString = context.getString(R.string.build_possible);
				break;
			}
			case REQUIRES_CONQUER:
				 statusString = context.getString(R.string.required_xs, context.getString(R.string.conquest_section_title));
				 break;
			case NONE: {
				break;
			}
		}
		
		return statusString;
	}
	
	public int getBuildTime(Context context) {
		return upgrade.getBuildTime(context);
	}

	public Habitat getHabitat() {
		return habitat;
	}

	public PublicHabitat getPublicHabitat() {
		return publicHabitat;
	}

	public boolean isSelectable() {
		return false;
	}

	@Override
	public boolean canBuild() {
		// Passes false so running build orders are ignored here. The result is CAN_BUILD only when
		// every other check in getStatus passes.
		return Status.CAN_BUILD.equals(getStatus(false));
	}

	public boolean hasKnowledgeRequirement() {
		int[] knowledgeRequirement = upgrade.requiredKnowledges;
		PublicHabitat place = getUpgradeHabitat();
		// A null or empty requirement, or a target that is not a base-type Habitat, counts as no
		// requirement. The result is true only when at least one required id is missing from the
		// habitat's knowledge ids.
		return knowledgeRequirement != null
				&& (place instanceof Habitat)
				&& PublicHabitat.Type.BASE.equals(((Habitat)place).getType())
				&& knowledgeRequirement.length > 0
				&& !ArrayUtils.containsAll(((Habitat)place).getKnowledgeIds(), knowledgeRequirement);
	}

	public boolean requiresBuildings(int[] buildingRequirement) {
		// Check all buildings for this upgrade.
		PublicHabitat place = getUpgradeHabitat();
		// Public habitats and non-base habitats never report missing buildings.
		return (place instanceof Habitat)
						&& PublicHabitat.Type.BASE.equals(((Habitat)place).getType()) &&
						!((Habitat)place).meetsBuildingRequirements(context, buildingRequirement);
	}

	public boolean requiresResources() {
		PublicHabitat place = getUpgradeHabitat();
		// A target that is only a PublicHabitat never reports missing resources.
		return (place instanceof Habitat)
				&& !((Habitat)place).hasResources(context, upgrade.buildResourceDictionary);
	}

    public boolean requiresConquest() {
        PublicHabitat place = getUpgradeHabitat();
        // True when the target has no valid owner or its owner is another player.
        return !place.getOwner().isValid() || place.getOwner().getId() != context.session.player.getId();
    }

	private HabitatUpgradeCellHelper.Status getStatus(boolean checkForUpgradeInProgress) {
		// The first matching check wins. For example, an upgrade lacking both knowledge and
		// resources reports REQUIRES_KNOWLEDGE. The last two checks map to NONE, so no status text
		// is shown.
		HabitatUpgradeCellHelper.Status status = Status.CAN_BUILD;
		
		if (requiresConquest())
		    status = Status.REQUIRES_CONQUER;
		else if (UpgradeType.FORTRESS_CENTER.equals(upgradeType) && PublicHabitat.Type.FORTRESS_CENTER.equals(habitat.getType())) {
			status = Status.NONE;
		} else if (isInProgress(checkForUpgradeInProgress)) {
			status = Status.IN_PROGRESS;
		} else if (hasKnowledgeRequirement()) {
			status = Status.REQUIRES_KNOWLEDGE;
		} else if (requiresBuildings(null)) {
			status = Status.REQUIRES_UPGRADE;
		} else if (requiresResources()) {
			status = Status.REQUIRES_RESOURCES;
		} else if (hasReachedExpansionLevel()) {
			status = Status.NONE;
		} else if (requiresCastleLevel()) {
			status = Status.NONE;
		}
		
		return status;
	}

	private boolean isInProgress(boolean checkForUpgradeInProgress) {
		// Only check ongoing builds when asked to.
		if (!habitat.getBuildOrders().isEmpty() && checkForUpgradeInProgress) {
		    HabitatType order = null;

			for (Iterator<HabitatType> iterator = habitat.getBuildOrders().iterator(); iterator.hasNext(); ) {
				order = iterator.next();
				
				// Matches a build order with no building when no public habitat was given, or any
				// order whose building habitat.findUpgradeForBuilding accepts. The first match
				// ends the loop.
				if ((order.getBuilding() == null && publicHabitat == null) || habitat.findUpgradeForBuilding(order.getBuilding())) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean requiresCastleLevel() {
	    // For example, 2 fortress habitats against a habitatCount of 3 gives true.
	    return UpgradeType.FORTRESS_CONSTRUCTION.equals(upgradeType) && PublicHabitat.Type.FORTRESS_CENTER.equals(habitat.getType()) && habitat.getFortressHabitats().size() < upgrade.habitatCount; 
	}
	
	private boolean hasReachedExpansionLevel() {
		HabitatCollection fortressTypeList = habitat.getFortressHabitats();
		// For example, 3 fortress habitats against a habitatCount of 3 gives true, so no further
		// expansion is shown.
		return UpgradeType.FORTRESS_EXPANSION.equals(upgradeType) && fortressTypeList.size() >= upgrade.habitatCount; 
	}
	
	private PublicHabitat getUpgradeHabitat() {
		PublicHabitat place = habitat;
		// The public habitat is used only for fortress expansion. Every other type is checked
		// against habitat.
		if (UpgradeType.FORTRESS_EXPANSION.equals(upgradeType)) {
			if (publicHabitat != null) {
				place = publicHabitat;		
			}	
		}
		return place;
	}
	
	public enum Status {
		IN_PROGRESS,
		CAN_BUILD,
		REQUIRES_KNOWLEDGE,
		REQUIRES_UPGRADE, 
		REQUIRES_RESOURCES,
		REQUIRES_CONQUER,
		NONE;
	}
}
