/*
 * Lists one unit group of a building for a habitat as MainCell rows, one per entry of the UnitList
 * taken from a map entry whose String key picks the header. bindCell fills each row:
 * bindUnitButton picks a research, recruit or emerald button and returns a sort tag with a count,
 * and buildRequirementText turns that pair into the subtitle. Taps go to three callbacks: the
 * constructor's ResultCallback gets the tapped unit, the FormattedText listener gets the unit with
 * false for info or true for emerald selection, and the knowledge listener gets the required
 * Knowledge. Instances come from create, which returns null for a building without units.
 */
package ui.sections;

import android.content.Context;
import android.util.Pair;

import app.callback2.Action;
import app.callback2.FormattedText;
import app.callback2.ResultCallback;

import app.section.Section;

import app.model.collections.ModifierList;
import app.model.collections.SortedObjectList;
import app.model.collections.UnitList;

import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.server.Knowledge;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.util.collections.ArrayUtils;

import tutorial.TutorialTag;

import java.util.List;
import java.util.Map;

public class BuildingUnitsSection extends Section {
  private final UnitList unitList;
  private final ResourceManager formatter = ResourceManager.getInstance();
  /**
   * Read once from the session when the section is built, like the two feature flags below, so
   * later session changes are not seen by this instance.
   */
  private final SortedObjectList knowledgeList = GameSession2.getInstance().getGameState().knowledge;

  private final boolean researchButtonLockedElements = GameSession2.getInstance().getDefaultValues().featureResearchButtonLockedElements;

  private final int[] ownedIds;
  private final String sectionKey;
  private final ModifierList habitatContext;

  private final OwnedHabitat habitat;
  private final FormattedText unitSelectionListener;
  private final ResultCallback knowledgeSelectionListener;

  private final List filterList;
  /**
   * Ids from b.getUnitFactories(ownedIds); a unit whose id is missing here gets no button and the
   * not-available subtitle.
   */
  private final int[] visibleUnitIds;
  private final boolean emeraldEnabled;

  /**
   * The entry key must be a String and its value a UnitList, or the casts below throw
   * ClassCastException.
   */
  @SuppressWarnings("WeakerAccess")
  protected BuildingUnitsSection(OwnedHabitat habitat, Building b, ModifierList habitatContext,
                                 Map.Entry entry, int[] ownedIds, List filterList,
                                 ResultCallback callback, FormattedText selectListener,
                                 ResultCallback knowledgeSelectionListener) {
    this.habitat = habitat;
    this.unitSelectionListener = selectListener;
    this.knowledgeSelectionListener = knowledgeSelectionListener;
    this.habitatContext = habitatContext;
    this.visibleUnitIds = b.getUnitFactories(ownedIds);
    this.unitList = (UnitList) entry.getValue();
    this.sectionKey = (String) entry.getKey();
    this.ownedIds = ownedIds;
    this.filterList = filterList;
    emeraldEnabled = GameSession2.getInstance().getDefaultValues().featureEmerald;

    // A row tap reports the unit at the tapped index to callback.
    setSelectionListener(selectedIndex -> notifyUnitSelected(callback, selectedIndex));
  }

  /**
   * Called only after bindUnitButton, whose (sort, count) pair picks the subtitle format unless
   * knowledge is missing; textType stays null except in the INVALID case.
   */
  private Pair<String, ICell.TextType> buildRequirementText(Unit unit, Context context, Pair<String, Integer> sortAndValue) {
    String subtitleString = "";
    ICell.TextType textType = null;
    // Unlike bindUnitButton, this branch does not depend on researchButtonLockedElements, so
    // missing knowledge always wins the subtitle even when the button still says recruit.
    if (unit.requiredKnowledgeArray.length > 0 && !ArrayUtils.containsAll(habitat.getKnowledgeIds(), unit.requiredKnowledgeArray)) {
      // Uses the first required id that knowledgeList knows; if none is found, the name stays
      // empty and the format still runs.
      for (int id : unit.requiredKnowledgeArray) {
        Knowledge knowledge = (Knowledge) knowledgeList.findById(id);
        if (knowledge != null) {
          subtitleString = knowledge.getName(context);
          if (!knowledge.isValidFor(habitat)) {
            textType = ICell.TextType.INVALID;
          }
          break;
        }
      }
      subtitleString = formatter.getFormattedStringFromContext(context, StringIds.required_knowledge_format, subtitleString);
    } else if ("DEFAULT_RESOURCE".equals(sortAndValue.first)) {
      subtitleString = formatter.formatNumberWithOptions(sortAndValue.second, GameSession2.getInstance().getDefaultValues().featureThousandSeparatorDetailViews);
      subtitleString = formatter.getFormattedStringFromContext(context, StringIds.recruitable_count_format, subtitleString);
    } else if ("EMERALD_RESOURCE".equals(sortAndValue.first)) {
      subtitleString = formatter.formatNumberWithOptions(sortAndValue.second, GameSession2.getInstance().getDefaultValues().featureThousandSeparatorDetailViews);
      subtitleString = formatter.getFormattedStringFromContext(context, StringIds.recruitable_with_emeralds_format, subtitleString);
    } else {
      // Only the two tags set by bindUnitButton are expected; any other tag ends binding with this
      // exception.
      throw new DumbDeveloperException("No case for such sorting type - " + sortAndValue.first);
    }
    return new Pair<>(subtitleString, textType);
  }

  /**
   * The branch order sets the priority. Locked knowledge, only with the feature flag on, gives a
   * research button for the first required id. Otherwise a positive trainable count opens unit
   * info. Otherwise, with emeralds on, the gemstone capacity replaces the count. Example:
   * trainable 0, emeralds on, capacity 3 returns (EMERALD_RESOURCE, 3) with an emerald button;
   * capacity 0 returns (DEFAULT_RESOURCE, 0) with the recruit icon and a null action.
   */
  private Pair<String, Integer> bindUnitButton(Unit unit, MainCell cell, Context context) {
    String sort = "DEFAULT_RESOURCE";
    int iconId = DrawableIds.recruit;
    Action action = null;

    String text = formatter.getStringFromContext(context, StringIds.recruit);

    int unitCount = habitat.getMaxTrainableUnits(unit, habitatContext, ownedIds);

    if (researchButtonLockedElements && ArrayUtils.isNotEmpty(unit.requiredKnowledgeArray) &&
        !ArrayUtils.containsAll(habitat.getKnowledgeIds(), unit.requiredKnowledgeArray)) {
      final Knowledge requiredKnowledge = (Knowledge) knowledgeList.findById(unit.requiredKnowledgeArray[0]);
      iconId = DrawableIds.research;
      text = formatter.getStringFromContext(context, StringIds.research);
      action = () -> notifyKnowledgeSelected(requiredKnowledge);
    } else if (unitCount > 0) {
      action =() -> openUnitInfo(unit);
    } else if (emeraldEnabled) {
      unitCount = habitat.getGemstoneCapacity(unit, ownedIds, filterList);
      boolean isAvailable = unitCount > 0;

      if (isAvailable) {
        iconId = DrawableIds.emerald;
        action =() -> selectUnit(unit);
        sort = "EMERALD_RESOURCE";
      }
    }
    cell.setImageButton2(iconId, text, action, TutorialTag.ofUnit(unit, false));
    return new Pair<>(sort, unitCount);
  }

  @Override
  public void bindCell(ICell cell, int position, Context context) {
    MainCell mainCell = (MainCell) cell;
    // The flag is false only for the last row: with 3 units, rows 0 and 1 pass true and row 2
    // passes false.
    mainCell.setContentVisible(position < itemCount2() - 1, true);
    Unit unit = unitAt(position);
    if (unit == null) {
      return;
    }

    final String unitCount = formatter.formatNumberWithOptions(habitat.getLocalUnitGroups().getCount(unit), GameSession2.getInstance().getDefaultValues().featureThousandSeparatorDetailViews);
    mainCell.setTitle(formatter.getFormattedStringFromContext(context, StringIds.unit_count_name_format, unitCount, unit.getName(context)));
    mainCell.setImageRes(unit.getIconRes());
    // bindUnitButton must run before buildRequirementText because its returned pair selects the
    // subtitle text; with a null context neither runs.
    if (ArrayUtils.contains(visibleUnitIds, unit.getId()) && context != null) {
      Pair<String, Integer> sortAndValue = bindUnitButton(unit, mainCell, context);
      Pair<String, ICell.TextType> textAndType = buildRequirementText(unit, context, sortAndValue);
      mainCell.setSubtitle(textAndType.first, textAndType.second);
    }
    else {
      mainCell.setSubtitleRes2(context, StringIds.not_available_here);
    }
  }


  /**
   * @return The id of the string resource for this sections title.
   */
  @Override
  protected int headerResId() {
    // Any key other than the three Keys constants falls through to the generic units title.
    switch (sectionKey) {
      case Keys.Offense:
        return StringIds.offense;
      case Keys.Defense:
        return StringIds.defense;
      case Keys.Transport:
        return StringIds.transport;
      default:
        // UNKNOWN!
        return StringIds.units;
    }
  }

  @Override
  public int sectionId(){
    // Adding the key's hash keeps sections for different unit groups of the same building apart.
    return sectionKey.hashCode() + super.sectionId();
  }

  @Override
  public int findPosition(String tag) {
    for (int i = 0; i < itemCount2(); i++) {
      Unit unit = unitAt(i);
      if (unit != null && tag.equals(TutorialTag.ofUnit(unit, false).tagName())) {
        return i;
      }
    }
    return super.findPosition(tag);
  }

  public static BuildingUnitsSection create(OwnedHabitat habitat, Building b,
                                            ModifierList habitatContext, Map.Entry entry,
                                            int[] ownedIds, List filterList, ResultCallback callback,
                                            FormattedText selectListener, ResultCallback knowledgeSelectionListener) {
    // Callers must handle null, which means no units section for this building.
    if(!b.hasUnits()){
      return null;
    }
    return new BuildingUnitsSection(habitat, b, habitatContext, entry, ownedIds, filterList, callback, selectListener,
        knowledgeSelectionListener);

  }

  private Unit unitAt(int position) {
    return (Unit) unitList.getAt(position);
  }

  @Override
  public Object getItem(int position) {
    // Every position returns NO_HEADER; rows are bound from unitList through unitAt, not from this
    // value.
    return NO_HEADER;
  }

  @Override
  public int itemCount2() {
    return unitList.size();
  }

  @Override
  public Class cellClass(int position) {
    return MainCell.class;
  }

  @Override
  public String sectionName() {
    return "building.section.UnitsSection";
  }

  private void notifyUnitSelected(ResultCallback callback, int selectedIndex) {
    callback.onResult(unitAt(selectedIndex));
  }

  private void notifyKnowledgeSelected(Knowledge knowledge) {
    knowledgeSelectionListener.onResult(knowledge);
  }

  /**
   * openUnitInfo and selectUnit differ only in the boolean they pass to the listener.
   */
  private void openUnitInfo(Unit unit) {
    unitSelectionListener.accept(unit, false);
  }

  private void selectUnit(Unit unit) {
    unitSelectionListener.accept(unit, true);
  }

  /**
   * Entry keys recognised by headerResId.
   */
  @SuppressWarnings("unused")
  private static class Keys {
    static final String Offense = "Offense";
    static final String Defense = "Defense";
    static final String Transport = "Transport";
  }


}
