/*
 * Works out whether a fortress, city or metropolis upgrade can be applied to a habitat, and turns
 * that into a row's status text, description, title and height. The constructor maps the upgrade's
 * identifier to an UpgradeType, and that type decides which habitat is checked: the base habitat
 * for expansion upgrades when one is given, otherwise the owned habitat. getStatus runs the checks
 * in a fixed order and stops at the first that matches. getStatusText, isBuildable and
 * getDescription all start from that status. Costs are checked against the shared modifiers and
 * resource sources passed in, and game-wide data comes from the GameSession2 singleton.
 */
package com.dorrefen.bk.ui.game.castle.building.section;

import android.content.Context;

import app.model.collections.AbstractModelList;
import app.model.collections.ModifierList;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.habitat.ConstructionJob;
import com.dorrefen.bk.model.habitat.HabitatMap;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.model.server.HabitatUpgrade;
import com.dorrefen.bk.model.server.Knowledge;
import com.dorrefen.bk.model.server.Modifier;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.util.collections.ArrayUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * Holds one upgrade and the habitats it concerns; every field is set once in the constructor and
 * only read afterwards.
 */
public class HabitatUpgradeCellHelper {
  /**
   * Despite its name, this holds the constructor's baseHabitat argument, which may be null;
   * expansion upgrades are checked against it.
   */
  private final PublicHabitat habitat;
  /**
   * The constructor's habitat argument; it must be non-null, since the constructor and getStatus
   * dereference it without a check.
   */
  private final OwnedHabitat ownedHabitat;
  private final HabitatUpgrade upgrade;
  private final ModifierList modifiers;
  private final List resourceSources;
  private final transient UpgradeType upgradeType;
  private final transient boolean sameOwner;

  public HabitatUpgradeCellHelper(
      final OwnedHabitat habitat,
      final PublicHabitat baseHabitat,
      final HabitatUpgrade upgrade,
      final ModifierList modifiers,
      final List resourceSources) {

    this.habitat = baseHabitat;
    this.ownedHabitat = habitat;
    this.upgrade = upgrade;
    this.modifiers = modifiers;
    this.resourceSources = resourceSources;

    // FORTRESS_CENTER is the fallback both for a null upgrade and for an identifier not listed
    // below; for example, "CityExpansion" becomes CITY_EXPANSION.
    UpgradeType type = UpgradeType.FORTRESS_CENTER;
    if (upgrade != null) {
      if ("FortressExpansion".equals(upgrade.identifier)) {
        type = UpgradeType.FORTRESS_EXPANSION;
      } else if ("FortressConstruction".equals(upgrade.identifier)) {
        type = UpgradeType.FORTRESS_CONSTRUCTION;
      } else if ("CityCenter".equals(upgrade.identifier)) {
        type = UpgradeType.CITY_CENTER;
      } else if ("CityExpansion".equals(upgrade.identifier)) {
        type = UpgradeType.CITY_EXPANSION;
      } else if ("CityConstruction".equals(upgrade.identifier)) {
        type = UpgradeType.CITY_CONSTRUCTION;
      } else if ("MetropolisCenter".equals(upgrade.identifier)) {
        type = UpgradeType.METROPOLIS_CENTER;
      } else if ("MetropolisExpansion".equals(upgrade.identifier)) {
        type = UpgradeType.METROPOLIS_EXPANSION;
      } else if ("MetropolisConstruction".equals(upgrade.identifier)) {
        type = UpgradeType.METROPOLIS_CONSTRUCTION;
      }
    }
    this.upgradeType = type;
    // This must come after upgradeType is set, because getTargetHabitat reads it. For a
    // non-expansion type, or with no base habitat, the target is the owned habitat itself, so
    // sameOwner is true.
    this.sameOwner = getTargetHabitat().getId2() == habitat.getId2();
  }

  /**
   * Returns the first knowledge in the game state whose id is required by the upgrade and is not
   * known by the given habitat. It returns null when the habitat is null or nothing matches.
   */
  private Knowledge findMissingKnowledge(final OwnedHabitat habitat) {
    if (habitat != null) {
      final int[] requiredKnowledgeIds = upgrade.requiredKnowledgeArray;
      final AbstractModelList knowledgeGroups = GameSession2.getInstance().getGameState().knowledge;

      ArrayUtils.sort(requiredKnowledgeIds, Integer::compare);
      for (final int requiredKnowledgeType : requiredKnowledgeIds) {
        for (final Knowledge knowledge : (Iterable<Knowledge>) knowledgeGroups) {
          if (knowledge.getId() == requiredKnowledgeType
              && !knowledge.isKnownBy(habitat)) {
            return knowledge;
          }
        }
      }
    }
    return null;
  }

  /**
   * Only the three expansion types redirect the checks to the base habitat, and only when one was
   * passed in.
   */
  private PublicHabitat getTargetHabitat() {
    if ((UpgradeType.FORTRESS_EXPANSION.equals(upgradeType)
        || UpgradeType.CITY_EXPANSION.equals(upgradeType)
        || UpgradeType.METROPOLIS_EXPANSION.equals(upgradeType))
        && (habitat != null)) {
      return habitat;
    } else {
      return ownedHabitat;
    }
  }

  /**
   * The order matters because the first matching check wins. For example, a conquest requirement
   * hides every other problem, and a resource shortfall is reported before hasEnoughHabitats or
   * needsConstruction can turn the status into NONE. If no check matches, the result stays
   * CAN_BUILD.
   */
  private Status getStatus(final boolean allowInProgress) {
    Status returnStatus = Status.CAN_BUILD;
    if (requiresConquest()) {
      returnStatus = Status.REQUIRES_CONQUER;
    } else if (UpgradeType.FORTRESS_CENTER.equals(upgradeType) && PublicHabitat.Type.FORTRESS_CENTER.equals(ownedHabitat.getType()) ||
        (UpgradeType.CITY_CENTER.equals(upgradeType) && PublicHabitat.Type.CITY_CENTER.equals(ownedHabitat.getType())) ||
        (UpgradeType.METROPOLIS_CENTER.equals(upgradeType) && PublicHabitat.Type.METROPOLIS_CENTER.equals(ownedHabitat.getType()))) {
      // The upgrade is to the center the habitat already is, for example CITY_CENTER on a
      // CITY_CENTER habitat, so there is nothing to show.
      returnStatus = Status.NONE;
    } else if (isUpgradeInProgress(allowInProgress)) {
      returnStatus = Status.IN_PROGRESS;
    } else if (requiresKnowledge()) {
      returnStatus = Status.REQUIRES_KNOWLEDGE;
    } else if (requiresUpgrade(null)) {
      returnStatus = Status.REQUIRES_UPGRADE;
    } else if (lacksResources()) {
      returnStatus = Status.REQUIRES_RESOURCES;
    } else if (hasEnoughHabitats()) {
      returnStatus = Status.NONE;
    } else if (needsConstruction()) {
      returnStatus = Status.NONE;
    }
    return returnStatus;
  }

  private boolean isUpgradeInProgress(final boolean allowInProgress) {
    boolean inProgress = false;
    // When allowInProgress is false, as in isBuildable, pending orders are ignored and this always
    // yields false.
    if (!ownedHabitat.getUpgradeOrders().isEmpty() && allowInProgress) {
      for (final Object order : ownedHabitat.getUpgradeOrders()) {
        final ConstructionJob job = (ConstructionJob) order;
        // A job without a target counts only when there is no base habitat
        if ((job.getDestinationHabitat() == null && habitat == null)
            || (ownedHabitat.equals(job.getDestinationHabitat()))) {
          inProgress = true;
          break;
        }
      }
    }
    return inProgress;
  }

  /**
   * True only for expansion types whose owned habitat already has at least habitatAmount
   * expansions; for example, 4 expansions against an amount of 4 gives true.
   */
  private boolean hasEnoughHabitats() {
    final HabitatMap fortresses = ownedHabitat.getFortressExpansions();
    return (UpgradeType.FORTRESS_EXPANSION.equals(upgradeType) || UpgradeType.CITY_EXPANSION.equals(
        upgradeType) || UpgradeType.METROPOLIS_EXPANSION.equals(upgradeType))
        && fortresses.size() >= upgrade.habitatAmount;
  }

  /**
   * True when there are fewer expansions than habitatAmount and the construction type matches the
   * habitat's own center type, for example CITY_CONSTRUCTION on a CITY_CENTER.
   */
  private boolean needsConstruction() {
    return ownedHabitat.getFortressExpansions().size() < upgrade.habitatAmount
        && ((UpgradeType.FORTRESS_CONSTRUCTION.equals(upgradeType)
        && PublicHabitat.Type.FORTRESS_CENTER.equals(ownedHabitat.getType()))
        || (UpgradeType.CITY_CONSTRUCTION.equals(upgradeType) && PublicHabitat.Type.CITY_CENTER.equals(
        ownedHabitat.getType())) || (UpgradeType.METROPOLIS_CONSTRUCTION.equals(upgradeType)
        && PublicHabitat.Type.METROPOLIS_CENTER.equals(ownedHabitat.getType())));
  }

  /**
   * Check if target has no build resources or sapphire.
   */
  public boolean lacksResources() {
    // Stays false when the target is not an OwnedHabitat, so such a target is reported as lacking
    // resources.
    boolean canAfford = false;
    // getMode returns -1 in this class, so the combined check runs; a value of 1 or 2 would
    // restrict the check to one cost dictionary.
    if (getMode() == -1) {
      final PublicHabitat targetHabitat = getTargetHabitat();
      if (targetHabitat instanceof OwnedHabitat) {
        final OwnedHabitat targetOwnedHabitat = (OwnedHabitat) targetHabitat;
        final boolean hasBuildResources = targetOwnedHabitat.canAffordCosts(upgrade.buildResourceDictionary, modifiers, resourceSources );
        final boolean hasSapphireResources =
            GameSession2.getInstance().getDefaultValues().featureSapphire &&
            targetOwnedHabitat.canAffordCosts(upgrade.buildSapphireDictionary, modifiers, resourceSources );
  
        // Either dictionary is enough to afford the upgrade, and the sapphire one only counts
        // while the featureSapphire flag is on.
        canAfford = hasBuildResources || hasSapphireResources;
      }
    } else if (getMode() == 1) {
      canAfford = hasBuildResources();
    } else if (getMode() == 2) {
      canAfford = hasSapphireResources();
    }
    return !canAfford;
  }

  public boolean hasBuildResources() {
    final PublicHabitat targetHabitat = getTargetHabitat();
    return (targetHabitat instanceof OwnedHabitat)
        && ((OwnedHabitat) targetHabitat).canAffordCosts(upgrade.buildResourceDictionary, modifiers, resourceSources );
  }

  public boolean hasSapphireResources() {
    final PublicHabitat targetHabitat = getTargetHabitat();
    return (targetHabitat instanceof OwnedHabitat)
        && GameSession2.getInstance().getDefaultValues().featureSapphire
        && ((OwnedHabitat) targetHabitat).canAffordCosts(upgrade.buildSapphireDictionary, modifiers, resourceSources );
  }

  public String getStatusText(final Context context) {
    Status status = Status.NONE;
    // The owner's own metropolis skips every check, so the status stays NONE and the method
    // returns null.
    boolean doCheck = !PublicHabitat.Type.METROPOLIS.equals(ownedHabitat.getType()) || !sameOwner;
    if (doCheck) {
      status = getStatus(true);
    }
    final ResourceManager resourceManager = ResourceManager.getInstance();
    switch (status) {
      case NONE:
        return null;
      case CAN_BUILD:
        return resourceManager.getStringFromContext(context, StringIds.statusCanBuild);
      case REQUIRES_CONQUER:
        return context.getString(
            StringIds.statusRequiresFormat,
            resourceManager.getStringFromContext(context, StringIds.statusConquerRequirement));
      case IN_PROGRESS:
        return resourceManager.getStringFromContext(context, StringIds.statusInProgress);
      case REQUIRES_KNOWLEDGE: {
        // When a base habitat is given, it is looked up by id among the player's own habitats so
        // its knowledge can be read. If that lookup gives null, findMissingKnowledge returns null
        // and the fallback below runs.
        final OwnedHabitat targetHabitat = (habitat == null) ? ownedHabitat : (OwnedHabitat) ownedHabitat.getPlayerAccount().getHabitats().getById(habitat.getId2());
        final Knowledge knowledge = findMissingKnowledge(targetHabitat);
        if (knowledge != null) {
          return resourceManager.getFormattedStringFromContext(context, StringIds.statusRequiresFormat, knowledge.getName(context));
        } else {
          // Without a matching knowledge object, only the first required id is shown, formatted as
          // a number.
          return resourceManager.getFormattedStringFromContext(
              context,
              StringIds.statusRequiresFormat,
              resourceManager.formatNumber(upgrade.requiredKnowledgeArray[0]));
        }
      }
      case REQUIRES_UPGRADE:
        return context.getString(StringIds.statusRequiresFormat, resourceManager.getStringFromContext(context, ownedHabitat.getPublicType().res.nameRes()));
      case REQUIRES_RESOURCES: {
        // Only the first entry of the build cost dictionary is shown in the text, even when the
        // upgrade costs several resources.
        final int keyAt = upgrade.buildResourceDictionary.keyAt(0);
        final int value = upgrade.buildResourceDictionary.valueAt(0);
        final GameResource gameResource = (GameResource) GameSession2.getInstance().getGameState().resources.findById(keyAt);

        if (gameResource != null) {
          BigDecimal bcost = new BigDecimal(value);
          // The multiplier starts at one, and each modifier of type 0 that targets "Habitat" is
          // folded in with the game's configured operator.
          BigDecimal mod = BigDecimal.ONE;
          String modifierOperator = GameSession2.getInstance().getDefaultValues().battleSystemValues.modifierOperator;
          for (final Modifier m : (Iterable<Modifier>) modifiers) {
            if (m.getType() == 0 &&
                ArrayUtils.contains(m.targetArray, "Habitat")) {
              mod = Modifier.applyModifier(modifierOperator, mod, m.percentage);
            }
          }
          // The result is rounded to the nearest integer, with ties going to the even neighbour.
          // For example, 1000 × 0.8755 = 875.5 becomes 876.
          int cost = bcost.multiply(mod).setScale(0, RoundingMode.HALF_EVEN).intValue();

          return resourceManager.getFormattedStringFromContext(
              context,
              StringIds.statusRequiresFormat,
              resourceManager.formatNumber(cost) + " " + gameResource.getName(context));
        } else {
          // When the resource id is not in the game state, the id itself is shown instead of a
          // cost.
          return resourceManager.getFormattedStringFromContext(
              context,
              StringIds.statusRequiresFormat,
              resourceManager.formatNumber(keyAt));
        }
      }
      default:
        return null;
    }
  }

  /**
   * The text is chosen from the owned habitat's type, with a buildable variant only when a
   * matching construction upgrade passes isBuildable. Any type not tested here falls through to
   * the metropolis texts.
   */
  public CharSequence getDescription(final Context context) {
    final ResourceManager resourceManager = ResourceManager.getInstance();
    if (PublicHabitat.Type.BASE.equals(ownedHabitat.getType())) {
      return resourceManager.getStringFromContext(context, StringIds.baseDescription);
    } else if (PublicHabitat.Type.FORTRESS_CENTER.equals(ownedHabitat.getType())) {
      final boolean isBuilding =
          UpgradeType.FORTRESS_CONSTRUCTION.equals(upgradeType) && isBuildable();
      return resourceManager.getStringFromContext(context, isBuilding
          ? StringIds.fortressCenterBuildableDescription
          : StringIds.fortressCenterDescription);
    } else if (PublicHabitat.Type.FORTRESS.equals(ownedHabitat.getType())) {
      return resourceManager.getStringFromContext(context, StringIds.fortressDescription);
    } else if (PublicHabitat.Type.CITY_CENTER.equals(ownedHabitat.getType())) {
      final boolean isBuilding =
          UpgradeType.CITY_CONSTRUCTION.equals(upgradeType) && isBuildable();
      return resourceManager.getStringFromContext(context, isBuilding
          ? StringIds.cityCenterBuildableDescription
          : StringIds.cityCenterDescription);
    } else if (PublicHabitat.Type.CITY.equals(ownedHabitat.getType())) {
      return resourceManager.getStringFromContext(context, StringIds.cityDescription);
    } else {
      final boolean isBuilding = UpgradeType.METROPOLIS_CONSTRUCTION.equals(upgradeType) && isBuildable();
      return resourceManager.getStringFromContext(context, isBuilding
          ? StringIds.metropolisBuildableDescription
          : StringIds.metropolisDescription);
    }
  }

  /**
   * Reads as A || (B && C). It is true when the target's current player cannot show habitats, or
   * when the owned habitat has an account whose id differs from that player's.
   */
  public boolean requiresConquest() {
    final PublicHabitat targetHabitat = getTargetHabitat();
    return !targetHabitat.getCurrentPlayer().canShowHabitats()
        || (ownedHabitat.getPlayerAccount() != null)
            && (targetHabitat.getCurrentPlayer().getId() != ownedHabitat.getPlayerAccount().getId());
  }

  /**
   * getStatus passes null here. The result is true only for an owned, non-expandable target that
   * lacks the building knowledge.
   */
  public boolean requiresUpgrade(final int[] requiredBuildingTechnologyArray) {
    final PublicHabitat targetHabitat = getTargetHabitat();
    return (targetHabitat instanceof OwnedHabitat)
        && !targetHabitat.getType().isExpandable()
        && !((OwnedHabitat) targetHabitat).hasRequiredBuildingKnowledge(
            requiredBuildingTechnologyArray );
  }

  /**
   * False for a null or empty requirement list, a non-owned target or an expandable type;
   * otherwise true unless the target knows every required id.
   */
  public boolean requiresKnowledge() {
    final int[] requiredKnowledgeIds = upgrade.requiredKnowledgeArray;
    final PublicHabitat targetHabitat = getTargetHabitat();
    return (requiredKnowledgeIds != null && targetHabitat instanceof OwnedHabitat)
        && !targetHabitat.getType().isExpandable()
        && requiredKnowledgeIds.length > 0
        && !ArrayUtils.containsAll(((OwnedHabitat) targetHabitat).getKnowledgeIds(), requiredKnowledgeIds);
  }

  /**
   * True when the upgrade is the next center up from the habitat's current type: base to fortress
   * center, fortress to city center, or city to metropolis center.
   */
  public boolean isCenterUpgrade() {
    return UpgradeType.FORTRESS_CENTER.equals(upgradeType) && PublicHabitat.Type.BASE.equals(ownedHabitat.getType())
        || UpgradeType.CITY_CENTER.equals(upgradeType) && PublicHabitat.Type.FORTRESS.equals(ownedHabitat.getType())
        || UpgradeType.METROPOLIS_CENTER.equals(upgradeType) && PublicHabitat.Type.CITY.equals(ownedHabitat.getType());
  }

  /**
   * With no base habitat, getTargetHabitat always returns the owned habitat, so every check
   * applies to it.
   */
  public HabitatUpgradeCellHelper(
      final OwnedHabitat habitat,
      final HabitatUpgrade upgrade,
      final ModifierList modifiers,
      final List resourceSources) {

    this(habitat, null, upgrade, modifiers, resourceSources);
  }

  public int getMode() {
    return -1;
  }

  public PublicHabitat getBaseHabitat() {
    return habitat;
  }

  public int getDisplayHeight() {
    // City types get 178 and metropolis types 284, while every fortress type, including the
    // fallback, gets 46.
    switch (upgradeType) {
      case CITY_CENTER:
      case CITY_EXPANSION:
      case CITY_CONSTRUCTION:
        return 178;
      case METROPOLIS_CENTER:
      case METROPOLIS_EXPANSION:
      case METROPOLIS_CONSTRUCTION:
        return 284;
      default:
        return 46;
    }
  }

  public int getDuration() {
    return upgrade.buildDuration;
  }

  public boolean isBuildable() {
    // Passing false means a pending order for this habitat does not stop it from counting as
    // buildable.
    return Status.CAN_BUILD.equals(getStatus(false));
  }

  public boolean isLocked() {
    return false;
  }

  private enum UpgradeType {
    FORTRESS_CENTER, FORTRESS_EXPANSION, FORTRESS_CONSTRUCTION, CITY_CENTER, CITY_EXPANSION, CITY_CONSTRUCTION, METROPOLIS_CENTER, METROPOLIS_EXPANSION, METROPOLIS_CONSTRUCTION
  }

  protected enum Status {
    IN_PROGRESS, CAN_BUILD, REQUIRES_KNOWLEDGE, REQUIRES_UPGRADE, REQUIRES_RESOURCES, REQUIRES_CONQUER, NONE
  }
  /** The candidate's name, as the title of its row in the expansion candidates list. */
  public String getTitle(final Context context) {
    // For an expansion with a base habitat this is the base habitat's name; otherwise it is the
    // owned habitat's name.
    return getTargetHabitat().getDisplayName();
  }

  /** The candidate's upgrade status text; see getStatusText. */
  public String getSubtitle(final Context context) {
    return getStatusText(context);
  }

  /** The candidate can join now (its status is "can build"), so its row's button starts the expansion. */
  public boolean canSpeedup() {
    return isBuildable();
  }
}
