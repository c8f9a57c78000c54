/*
 * Builds a list section that shows a habitat's upgrade. It shows either one cell with the running
 * upgrade order's icon, name and remaining time, or requirement cells with the build and sapphire
 * costs, plus an optional footer. The constructor works out every flag once, from the habitat and
 * the game session. buildCells then fixes the ordered cellTypes list, and itemCount2, cellClass
 * and bindCell all index into that list by position. Each CellType constant binds its own cell.
 * The two requirement cells share fillRequirementValues, which scales each cost by the habitat's
 * modifiers and compares it against the current holdings.
 */
package com.dorrefen.bk.ui.game.castle.building.section;

import app.callback2.Action;
import app.callback2.FormattedText;
import app.callback2.ResultCallback;

import android.content.Context;
import android.util.SparseIntArray;

import app.section.Section;

import app.errors.DateFormatter;

import app.model.collections.GameResourceList;
import app.model.collections.ModifierList;

import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.ConstructionJob;
import com.dorrefen.bk.model.habitat.HabitatMap;
import com.dorrefen.bk.model.habitat.HabitatResources;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.model.server.HabitatUpgrade;
import com.dorrefen.bk.model.server.Modifier;
import com.dorrefen.bk.model.server.PlayerBuilding;
import com.dorrefen.bk.ui.main.playerbuilding.PlayerBuildingUtils;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.view.BkValuesView;
import com.dorrefen.common.model.BkDeviceDate;

import ui.cells.ResourceCell;

import game.text.TextFormats;

import time.DurationFormatter;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

public final class HabitatUpgradeSection extends Section {
  /**
   * Read once from the session defaults; decides whether requirement numbers are formatted with
   * thousand separators.
   */
  private final boolean thousandSeparatorEnabled;
  /**
   * Receives the order's identifier array and the upgrade's speedup cost when the upgrade cell
   * makes its speedup offer.
   */
  private final FormattedText speedupListener;
  /**
   * Receives 1 from the build-requirement footer action and 2 from the sapphire one; when null,
   * neither footer item gets an action.
   */
  private final ResultCallback requestListener;
  private final OwnedHabitat building;
  private final List<CellType> cellTypes;
  private final ModifierList modifiers;
  /**
   * True when the habitat has attacking units or its fortress expansion map holds a player
   * habitat.
   */
  private final boolean upgradeEligible;
  private final boolean showUpgradeCell;
  /**
   * Starting value for the footer highlight; fillRequirementValues ANDs it with each requirement's
   * fulfilled check.
   */
  private final boolean canAffordAll;
  private final boolean showFooter;
  private final boolean showSapphireRequirements;
  private final ResourceManager formatter = ResourceManager.getInstance();
  /**
   * The habitat's active upgrade order taken from the game state's upgrade list, or null when
   * there is none.
   */
  private final ConstructionJob upgradeQueueItem;
  private final HabitatUpgrade upgrade;
  /**
   * Comma-separated display names of the account's habitats whose expansion maps contain this one,
   * or null when none do.
   */
  private final CharSequence prerequisiteNames;
  private final List<PlayerBuilding> playerBuildings;
  /**
   * Cleared after the first speedup offer, so later rebinds of the upgrade cell do not call
   * speedupListener again.
   */
  private boolean speedupOfferPending = true;

  public HabitatUpgradeSection(
      OwnedHabitat building,
      List<PlayerBuilding> playerBuildings,
      ModifierList modifiers,
      boolean canAffordAll,
      boolean showSapphireRequirements,
      FormattedText speedupListener,
      ResultCallback requestListener) {
    cellTypes = new LinkedList<>();
    this.thousandSeparatorEnabled =
        GameSession2.getInstance().getDefaultValues().featureThousandSeparatorDetailViews;
    this.building = building;
    this.playerBuildings = playerBuildings;
    this.modifiers = modifiers;
    this.canAffordAll = canAffordAll;
    this.showSapphireRequirements = showSapphireRequirements;
    this.speedupListener = speedupListener;
    this.requestListener = requestListener;
    final HabitatMap habitatMap = building.getFortressExpansions();
    // By De Morgan this equals hasAttackingUnits() || hasPlayerHabitat().
    upgradeEligible =
        !(!building.hasAttackingUnits() && !habitatMap.hasPlayerHabitat());

    upgradeQueueItem =
        building.findActiveUpgradeOrder(
            GameSession2.getInstance().getGameState().habitatUpgrades);

    // The upgrade cell needs an active order and must not also have both knowledge and
    // eligibility. For example, an order with knowledge present but no eligibility gives true,
    // while any case without an order gives false.
    this.showUpgradeCell =
        !(isKnowledgeEnabled(building) && this.upgradeEligible) && this.upgradeQueueItem != null;
    upgrade = building.getAvailableUpgrade();

    // Must run before showFooter, which tests the result for null.
    prerequisiteNames = createPrerequisiteText();
    showFooter =
        prerequisiteNames != null || (isKnowledgeEnabled(building) && this.upgradeEligible);

    // Runs last because it reads showUpgradeCell, showSapphireRequirements and showFooter, all of
    // which are set above.
    buildCells();
  }

  /** Whether the habitat holds the knowledge its available upgrade requires (false without one). */
  private static boolean isKnowledgeEnabled(OwnedHabitat habitat) {
    HabitatUpgrade available = habitat.getAvailableUpgrade();
    return available != null && habitat.hasRequiredBuildingKnowledge(available.requiredKnowledgeArray);
  }

  /**
   * The habitat's upgrade as the building detail screen shows it: the cell helper tells whether the
   * build and sapphire resources are there; the upgrade cell's actions and the speedup offer open
   * the habitat upgrade screen (onOpenUpgrade), where they are carried out.
   */
  public HabitatUpgradeSection(OwnedHabitat habitat, HabitatUpgradeCellHelper helper, Action onOpenUpgrade) {
    // The player's buildings are not at hand here: the two resources counted from them read 0.
    this(habitat, null, habitat.getModifiers(),
        helper.hasBuildResources(), helper.hasSapphireResources(),
        (names, cost) -> onOpenUpgrade.call(), mode -> onOpenUpgrade.call());
  }

  /**
   * Walks every habitat of the building's account and collects those whose expansion map contains
   * this building. The builder is only created on the first match, so the method returns null when
   * nothing matches.
   */
  private CharSequence createPrerequisiteText() {
    StringBuilder requiredTextBuilder = null;
    for (final OwnedHabitat habitat : this.building.getPlayerAccount().getHabitats2()) {
      final HabitatMap hm = habitat.getFortressExpansions();
      if (hm.containsHabitat(this.building)) {
        if (requiredTextBuilder == null) {
          requiredTextBuilder = new StringBuilder();
        }
        requiredTextBuilder.append(habitat.getDisplayName());
        requiredTextBuilder.append(", ");
      }
    }

    if (requiredTextBuilder != null) {
      // Drops the trailing separator; for example, "North, South, " becomes "North, South".
      return requiredTextBuilder.substring(0, requiredTextBuilder.length() - 2);
    } else {
      return null;
    }
  }
  
  /**
   * The sapphire cell only joins the requirements cell, so it is ignored when the upgrade cell is
   * shown; the footer, when present, is always last.
   */
  private void buildCells() {
    if (showUpgradeCell) {
      cellTypes.add(CellType.UPGRADE_CELL);
    } else {
      cellTypes.add(CellType.REQUIREMENTS_CELL);
      if (showSapphireRequirements) {
        cellTypes.add(CellType.SAPPHIRE_REQUIREMENTS_CELL);
      }
    }

    if (showFooter) {
      cellTypes.add(CellType.FOOTER_CELL);
    }
  }

  @Override
  public void bindCell(ICell cell, int position, Context context) {
    HabitatUpgradeSection.CellType cellType = cellTypes.get(position);
    cellType.bindCell(cell, context, this);
    // The upgrade cell is passed to selectItem every time it is bound.
    if (cellType == CellType.UPGRADE_CELL) {
      selectItem(position);
    }
  }

  @Override
  public Object getItem(int position) {
    return Section.NO_HEADER;
  }

  @Override
  protected int headerResId() {
    // showUpgradeCell is only true with a non-null order, so this dereference only happens when an
    // order exists; the upgrade header also needs the order to have a completion date.
    if (showUpgradeCell && this.upgradeQueueItem.getCompleteDate() != null) {
      return StringIds.UPGRADE_HEADER;
    } else {
      return StringIds.REQUIREMENTS_HEADER;
    }
  }

  @Override
  public int itemCount2() {
    return cellTypes.size();
  }

  @Override
  public Class cellClass(int position) {
    return cellTypes.get(position).getCellClass();
  }

  @Override
  public String sectionName() {
    return "HabitatUpgradeSection";
  }

  private enum CellType {
    /**
     * No getCellClass override, so it uses the default MainCell class.
     */
    UPGRADE_CELL {
      @Override
      protected void bindCell(
          ICell cell,
          Context context,
          HabitatUpgradeSection habitatUpgradeSection) {
        MainCell c = (MainCell) cell;
        BkDeviceDate endDate = null;
        if (habitatUpgradeSection.upgradeQueueItem != null) {
          endDate = habitatUpgradeSection.upgradeQueueItem.getCompleteDate();
        }
        // The cell's content area is visible only when a footer follows.
        c.setContentVisible(habitatUpgradeSection.showFooter, false);
        // The cell is filled only for an existing upgrade whose order ends in the future;
        // otherwise only the content visibility above is set.
        if (habitatUpgradeSection.upgrade != null && endDate != null && endDate.isInFuture()) {
          long remainingTime = endDate.getSeconds();
          long bonusThreshold = 0; // the model holds no speed-up unit count for the order
          c.setImageRes(habitatUpgradeSection.upgrade.getIconRes());
          c.setTitle(habitatUpgradeSection.upgrade.getName(context));
          String duration = endDate.getFormattedDuration();
          // Without a context the date part is empty, and the subtitle pairs the duration with an
          // empty string.
          String date = context != null ? DateFormatter.format(context, endDate) : "";
          CharSequence subtitle = TextFormats.formatStringPairAlt2(duration, date);
          c.setSubtitle(subtitle);

          // This fires at most once per section instance, when the remaining seconds are at or
          // below bonusThreshold.
          if (habitatUpgradeSection.speedupOfferPending && remainingTime <= bonusThreshold) {
            habitatUpgradeSection.speedupOfferPending = false;
            habitatUpgradeSection.speedupListener.accept(
                new String[] {habitatUpgradeSection.upgradeQueueItem.getIdentifier()},
                habitatUpgradeSection.upgrade.buildSpeedupCost);
          }
        }
      }
    },

    REQUIREMENTS_CELL {
      @Override
      protected void bindCell(
          ICell cell,
          Context context,
          HabitatUpgradeSection habitatUpgradeSection) {
        // Needs a context and a build-cost dictionary; otherwise the cell is left unbound.
        if (context != null
            && habitatUpgradeSection.upgrade != null
            && habitatUpgradeSection.upgrade.buildResourceDictionary != null) {
          Action action = null;
          if (habitatUpgradeSection.requestListener != null) {
            action = () -> requestResources(habitatUpgradeSection);
          }
          // The subheader is shown when another cell follows, either the sapphire cell or the
          // footer.
          HabitatUpgradeSection.CellType.fillCell(
              this,
              cell,
              context,
              habitatUpgradeSection,
              habitatUpgradeSection.upgrade.buildResourceDictionary,
              habitatUpgradeSection.showSapphireRequirements || habitatUpgradeSection.showFooter,
              action);
        }
      }

      private static void requestResources(HabitatUpgradeSection habitatUpgradeSection) {
        // Code 1 tells the listener that build resources were requested.
        habitatUpgradeSection.requestListener.onResult(1);
      }

      @Override
      protected Class getCellClass() {
        return ResourceCell.class;
      }
    },

    SAPPHIRE_REQUIREMENTS_CELL {
      @Override
      protected void bindCell(
          ICell cell,
          Context context,
          HabitatUpgradeSection habitatUpgradeSection) {
        if (context != null
            && habitatUpgradeSection.upgrade != null
            && habitatUpgradeSection.upgrade.buildSapphireDictionary != null) {
          Action action = null;
          if (habitatUpgradeSection.requestListener != null) {
            action = () -> requestSapphires(habitatUpgradeSection);
          }
          // Sapphires are the last requirement cell, so the subheader depends only on whether a
          // footer follows.
          HabitatUpgradeSection.CellType.fillCell(
              this,
              cell,
              context,
              habitatUpgradeSection,
              habitatUpgradeSection.upgrade.buildSapphireDictionary,
              habitatUpgradeSection.showFooter,
              action);
        }
      }

      private static void requestSapphires(HabitatUpgradeSection habitatUpgradeSection) {
        // Code 2 tells the listener that sapphires were requested.
        habitatUpgradeSection.requestListener.onResult(2);
      }

      @Override
      protected Class getCellClass() {
        return ResourceCell.class;
      }
    },

    FOOTER_CELL {
      @Override
      protected void bindCell(
          ICell cell,
          Context context,
          HabitatUpgradeSection habitatUpgradeSection) {
        MainCell c = (MainCell) cell;
        ResourceManager formatter = ResourceManager.getInstance();
        // Prerequisite names take precedence. The habitat type's title string is used as a format
        // string with those names as its argument.
        if (habitatUpgradeSection.prerequisiteNames != null) {
          final int resourceString =
              habitatUpgradeSection.building.getPublicType().res.getTitleRes();

          c.setSubtitleMulti(
              formatter.getFormattedStringFromContext(
                  context, resourceString, habitatUpgradeSection.prerequisiteNames));
        } else if (isKnowledgeEnabled(habitatUpgradeSection.building)
            && habitatUpgradeSection.upgradeEligible) {
          ConstructionJob qi = habitatUpgradeSection.upgradeQueueItem;

          HabitatResources res = habitatUpgradeSection.building.getPublicType().res;

          // With an active order the upgrade description is shown; otherwise the requirement text
          // is shown.
          c.setSubtitleRes(context, qi != null ? res.upgradeDescriptionRes() : res.requirementTextRes());
        }
        // The content area is hidden after the subtitle is set, whichever branch ran.
        c.setContentVisible(false, false);
      }
    };

    /**
     * Default for the upgrade and footer cells; the two requirement cells override this with
     * ResourceCell.
     */
    protected Class getCellClass() {
      return MainCell.class;
    }

    /**
     * A static entry point that forwards to the given constant's private fillRequirementValues.
     */
    static void fillCell(
        HabitatUpgradeSection.CellType cellType,
        ICell cell,
        Context context,
        HabitatUpgradeSection habitatUpgradeSection,
        SparseIntArray buildDictionary,
        boolean showSubheader,
        Action action) {
      cellType.fillRequirementValues(
          cell, context, habitatUpgradeSection, buildDictionary, showSubheader, action);
    }

    protected abstract void bindCell(
        ICell cell,
        Context context,
        HabitatUpgradeSection habitatUpgradeSection);

    /**
     * Each dictionary entry maps a resource id (key) to a base cost (value). Each entry adds an
     * icon and cost item, highlighted when the holdings cover it. Then a duration item is added,
     * and finally a footer upgrade item that is highlighted only when every cost is met and the
     * canAffordAll field was true.
     */
    private void fillRequirementValues(
        ICell cell,
        Context context,
        HabitatUpgradeSection habitatUpgradeSection,
        SparseIntArray buildRescources,
        boolean showSubheader,
        Action action) {
      ResourceCell resourceCell = (ResourceCell) cell;
      resourceCell.setContentVisible(showSubheader, false);
      boolean canAffordAll = habitatUpgradeSection.canAffordAll;
      for (int i = 0; i < buildRescources.size(); i++) {
        int buildCosts = buildRescources.valueAt(i);
        int resourceId = buildRescources.keyAt(i);

        GameResourceList resources = GameSession2.getInstance().getGameState().resources;
        int imageId = 0;
        // Stays -1 when the game resource list does not know the id. modifiedRequirement is at
        // least 1, so such a requirement never counts as fulfilled.
        int currentResourceValue = -1;
        GameResource resource = (GameResource) resources.findById(resourceId);
        if (resource != null) {
          imageId = resource.getIconId();

          // With global silver, a silver requirement is compared against the account's silver amount.
          if (GameSession2.getInstance().getDefaultValues().battleSystemValues.silverIsGlobal && resourceId == 6) {
            if (habitatUpgradeSection.building.getPlayerAccount() != null) {
              currentResourceValue = habitatUpgradeSection.building.getPlayerAccount().getSilverAmount();
            }
          } else {
            // these two resources are counted from the player's buildings
            if (resourceId == 10 || resourceId == 8) {
              currentResourceValue =
                  PlayerBuildingUtils.getBuildingLevel(
                      habitatUpgradeSection.playerBuildings, resourceId);
            } else {
              // A resource the habitat does not hold counts as 0.
              Resource userResource = habitatUpgradeSection.building.getResources().getResource(resourceId);
              if (userResource != null) {
                currentResourceValue = userResource.getAmount();
              } else {
                currentResourceValue = 0;
              }
            }
          }
        }

        BigDecimal rawRequirement = new BigDecimal(buildCosts);
        // Starts at a factor of 1. Each modifier of type 0 whose targets include "Habitat" is
        // folded in with the session's operator.
        BigDecimal modifier = BigDecimal.ONE;
        String modifierOperator = GameSession2.getInstance().getDefaultValues().battleSystemValues.modifierOperator;
        for (Modifier mod : (Iterable<Modifier>) (Iterable<?>) habitatUpgradeSection.modifiers) {
          if (mod.getType() == 0
              && ArrayUtils.contains(mod.targetArray, "Habitat")) {
            modifier = Modifier.applyModifier(modifierOperator, modifier, mod.percentage);
          }
        }
        // The cost times the factor is rounded half-even and raised to at least 1. For example,
        // 125 × 0.9 = 112.5 gives 112, and 1 × 0.3 = 0.3 rounds to 0 and is raised to 1.
        int modifiedRequirement =
            rawRequirement.multiply(modifier).setScale(0, BigDecimal.ROUND_HALF_EVEN)
                  .max(BigDecimal.ONE).intValue();

        boolean fulfilled = currentResourceValue >= modifiedRequirement;
        String stringRepresentation =
            habitatUpgradeSection.formatter.formatNumberWithOptions(
                modifiedRequirement, habitatUpgradeSection.thousandSeparatorEnabled);

        resourceCell.addValue(
            new BkValuesView.ValueItem()
                .setIcon2(imageId)
                .setText2(stringRepresentation)
                .setHighlighted(fulfilled)
                .inflateView(context));
        // A single unmet requirement leaves the footer upgrade item unhighlighted.
        canAffordAll = canAffordAll && fulfilled;
      }

      if (habitatUpgradeSection.upgrade != null) {
        String duration = DurationFormatter.format(habitatUpgradeSection.upgrade.buildDuration * 1000);
        resourceCell.addValue(
            new BkValuesView.ValueItem().setIcon2(DrawableIds.DURATION_ICON).setText2(duration).inflateView(context));
      }

      // The footer item carries the request action; the action is null when there is no
      // requestListener.
      resourceCell.addFooterValue(
          new BkValuesView.ValueItem()
              .setIcon2(DrawableIds.UPGRADE_ICON)
              .setHighlighted(canAffordAll)
              .setAction(action)
              .inflateView(context));
    }
  }
}
