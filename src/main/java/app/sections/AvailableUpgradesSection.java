/*
 * Lists a habitat's buildings as main cells, each showing its current level or its upgrade in
 * progress, plus a research, upgrade or inactive button chosen from the upgrade state. The caller
 * supplies the callbacks for building clicks, knowledge clicks and row selection. The knowledge
 * store and the research-lock flag are read from the game session once, at construction. canMove
 * decides whether a row in another section for a different habitat counts as the same row, and
 * findPosition maps tutorial tags to adapter positions, including the header offset.
 */
package app.sections;

import android.content.Context;

import app.callback2.ResultCallback;

import app.errors.BooleanUtils;
import app.errors.DateFormatter;
import app.model.collections.ModifierList;
import app.model.collections.SortedObjectList;
import app.section.Section;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.UpgradableBuildingOrder;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.server.Knowledge;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.util.collections.ArrayUtils;

import tutorial.TutorialTag;

import java.util.List;

/**
 * Section listing the buildings of a habitat together with their upgrade state
 * and the matching upgrade or research button.
 */
public class AvailableUpgradesSection extends Section {

  private final ResourceManager localizer;
  /**
   * Knowledge entries from the game state, used to turn missing-knowledge ids into Knowledge
   * objects for the research button.
   */
  private final SortedObjectList knowledgeStore;
  /**
   * When set, an upgradable building with missing knowledge shows a research button instead of an
   * upgrade button.
   */
  private final boolean lockResearchButton;
  private final ModifierList viewContext;
  private final ResultCallback<Building> buildingCallback;
  private final ResultCallback<Knowledge> knowledgeCallback;
  private final List<Building> buildings;
  private final OwnedHabitat habitat;
  /**
   * Returned unchanged by headerResId.
   */
  private final int maxCells;

  public AvailableUpgradesSection(OwnedHabitat habitat,
                                  List<Building> buildings,
                                  ModifierList viewContext,
                                  int maxCells,
                                  ResultCallback<Building> buildingCallback,
                                  ResultCallback<Building> selectCallback,
                                  ResultCallback<Knowledge> knowledgeCallback) {

    // Session values are looked up once here, so later changes to the session's defaults or
    // knowledge reference are not seen.
    localizer = ResourceManager.getInstance();
    knowledgeStore = GameSession2.getInstance().getGameState().knowledge;
    lockResearchButton = GameSession2.getInstance().getDefaultValues().featureResearchButtonLockedElements;
    this.habitat = habitat;
    this.buildings = buildings;
    this.buildingCallback = buildingCallback;
    this.knowledgeCallback = knowledgeCallback;
    this.viewContext = viewContext;
    this.maxCells = maxCells;

    // Selection passes the building at the raw position to selectCallback, using the position
    // directly as the list index.
    setSelectionListener(position -> notifyBuilding(selectCallback, buildings, position));
  }


  @Override
  public boolean canMove(Section from, int srcPosition, int dstPosition) {
    // A move within the same section is always allowed.
    if (this == from) return true;
    if (!(from instanceof AvailableUpgradesSection)) return false;
    final AvailableUpgradesSection rhs = (AvailableUpgradesSection) from;
    // Two sections for the same habitat object are never treated as interchangeable.
    if (habitat == rhs.habitat) return false;
    // srcPosition indexes this section's list and dstPosition indexes the other section's list,
    // and both must hold the same building id.
    final int a = buildings.get(srcPosition).getId();
    final int b = rhs.buildings.get(dstPosition).getId();
    if (a != b) return false;
    final Building building = (Building) GameSession2.getInstance().getGameState().buildingList.findById(a);
    final UpgradableBuildingOrder got = habitat.findBuildingUpgrade(building);
    final UpgradableBuildingOrder target = rhs.habitat.findBuildingUpgrade(building);
    // The pending upgrade orders must match: both must be absent, or this section's order must
    // equal the other one.
    if (got == null && target != null || got != null && !got.equals(target)) return false;

    // Both habitats must agree on buildability, each checked in its own view context. If building
    // is null, both operands are false and the result is true.
    return ((building != null && building.canBuild(habitat, viewContext))
        == (building != null && building.canBuild(rhs.habitat, rhs.viewContext)));
  }

  @Override
  public void bindCell(final ICell cell, final int position, Context context) {
    final Building building = buildings.get(position);
    // A null entry leaves the cell unbound.
    if (building == null) return;

    final MainCell upgrade = (MainCell) cell;
    upgrade.setTitle(building.getName(context));
    String subtitle;
    ICell.TextType subtitleType = null;
    final UpgradableBuildingOrder upgradeOrder = habitat.findBuildingUpgrade(building);
    // With no order, or an order without a target building, the subtitle shows the current level.
    // Otherwise it shows the target level and the completion date.
    if (upgradeOrder == null || upgradeOrder.getBuilding() == null) {
      subtitle = localizer.getFormattedStringFromContext(context, StringIds.levelFormat,
          building.getLevel());
    } else {
      // An empty string replaces the date when the order has no completion date or no context is
      // given.
      String completeDate = upgradeOrder.getCompleteDate() != null && context != null
          ? DateFormatter.formatDate(context, upgradeOrder.getCompleteDate()) : "";

      subtitle = localizer.getFormattedStringFromContext(context, StringIds.upgradeInProgress,
          upgradeOrder.getBuilding().getLevel(), completeDate);
    }
    // Buttons are set only when a building is found for the habitat's queue. Otherwise no button
    // call is made for this cell.
    final Building upgradeBuilding = building.findBuildingFor(habitat.getBuildingQueue());
    if (upgradeBuilding != null) {
      // With the lock on, only the first missing knowledge id is shown. If nothing is missing or
      // the id is not in the store, no button is set and the level subtitle stays.
      if (building.canUpgrade(habitat) && lockResearchButton) {
        final int[] requirements = upgradeBuilding.getMissingKnowledge(habitat);
        Knowledge requiredKnowledge = null;
        if (ArrayUtils.isNotEmpty(requirements))
          requiredKnowledge = (Knowledge) knowledgeStore.findById(requirements[0]);
        if (requiredKnowledge != null) {
          subtitle = localizer.getFormattedStringFromContext(context, StringIds.requiredKnowledgeFormat, requiredKnowledge.getName(context));
          subtitleType = ICell.TextType.INVALID;
          // Effectively final copy so the click lambda can capture it.
          Knowledge finalRequiredKnowledge = requiredKnowledge;
          upgrade.setImageButton2(DrawableIds.researchButton,
              localizer.getStringFromContext(context, StringIds.research),
              () -> onKnowledgeClicked(finalRequiredKnowledge), TutorialTag.ofBuilding(building));
        }
      } else if (building.canBuild(habitat, viewContext)) {
        // Reached only when the research branch was not taken and the building can be built in
        // this view context.
        upgrade.setImageButton2(DrawableIds.upgradeButton,
            localizer.getStringFromContext(context, StringIds.upgrade),
            () -> this.onBuildingClicked(building),
            TutorialTag.ofBuilding(building));
      } else {
        // The upgrade cannot be started, so the button has no action
        upgrade.setImageButton2(DrawableIds.upgradeButton,
            localizer.getStringFromContext(context, StringIds.upgradeUnavailable),
            null,
            TutorialTag.ofBuilding(building));
      }
    }

    // The subtitle is applied after the branches because the research branch may replace it and
    // set the INVALID type.
    upgrade.setSubtitle(subtitle, subtitleType);
    upgrade.setImageRes(building.getResolvedValue());
    // Every row except the last shows its separator. With 3 buildings, positions 0 and 1 show it
    // and position 2 does not.
    upgrade.setContentVisible(position < itemCount2() - 1, true);
  }

  @Override
  public int findPosition(String stringTag) {
    for (int i = 0; i < buildings.size(); i++) {
      Building b = buildings.get(i);
      // The match on the building's tutorial tag ignores case. The list index is shifted by the
      // header offset from hasHeader(), so it becomes an adapter position.
      if (b != null && stringTag.equalsIgnoreCase(TutorialTag.ofBuilding(b).tagName()))
        return i + BooleanUtils.toInt(hasHeader());
    }
    // With no matching building, the base lookup decides.
    return super.findPosition(stringTag);
  }

  private void onKnowledgeClicked(Knowledge knowledge) {
    knowledgeCallback.onResult(knowledge);
  }

  private void onBuildingClicked(Building building) {
    buildingCallback.onResult(building);
  }

  private static void notifyBuilding(ResultCallback<Building> callback,
                                     List<Building> buildings,
                                     int position) {
    callback.onResult(buildings.get(position));
  }

  @Override
  public Object getItem(int position) {
    return buildings.get(position);
  }

  @Override
  protected int headerResId() {
    return maxCells;
  }

  @Override
  public int itemCount2() {
    return buildings.size();
  }

  @Override
  public Class cellClass(int position) { return MainCell.class; }

  @Override
  public String sectionName() {
    return "AvailableUpgradesSection";
  }
}
