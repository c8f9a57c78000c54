/*
 * Builds one list row per knowledge the building requires, turning each required id into a
 * Knowledge through the game state's lookup. Each tap and each bind asks findOrder whether the
 * habitat is researching that row's knowledge, so the row's tap target and its button follow the
 * habitat's orders at that moment. Rows keep the order of the building's array, minus ids the game
 * state does not know.
 */
package buildingsections;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.callback2.ResultCallback;
import app.section.Section;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.HabitatKnowledgeOrder;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.server.Knowledge;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

/**
 * The knowledge the building's level requires, one row each (enabled once the habitat knows it).
 * While the habitat researches it, a tap hands the research order to the info callback and the
 * row's button to the action callback; otherwise a tap hands the knowledge to its callback.
 */
public class BuildingLevelSection extends Section {
  private final List<Knowledge> knowledge = new ArrayList<>();
  private final OwnedHabitat habitat;
  private final ResultCallback<HabitatKnowledgeOrder> onOrderAction;

  private BuildingLevelSection(Building building, OwnedHabitat habitat,
                               ResultCallback<Knowledge> onKnowledge,
                               ResultCallback<HabitatKnowledgeOrder> onOrderInfo,
                               ResultCallback<HabitatKnowledgeOrder> onOrderAction) {
    this.habitat = habitat;
    this.onOrderAction = onOrderAction;
    // With no required array the list stays empty and itemCount2 returns 0.
    if (building.requiredKnowledgeArray != null) {
      for (int id : building.requiredKnowledgeArray) {
        Object item = GameSession2.getInstance().getGameState().knowledge.findById(id);
        // Unknown ids are dropped, so positions count resolved items only: ids {5, 9} with 9
        // unknown give a single row at position 0.
        if (item != null) {
          knowledge.add((Knowledge) item);
        }
      }
    }
    setSelectionListener(position -> {
      // The order is looked up again on every tap rather than kept from binding, so a research
      // order that has just started or finished is seen.
      HabitatKnowledgeOrder order = findOrder(knowledge.get(position));
      if (order != null) {
        onOrderInfo.onResult(order);
      } else {
        onKnowledge.onResult(knowledge.get(position));
      }
    });
  }

  public static BuildingLevelSection create(Building building, OwnedHabitat habitat,
      ResultCallback<Knowledge> onKnowledge, ResultCallback<HabitatKnowledgeOrder> onOrderInfo,
      ResultCallback<HabitatKnowledgeOrder> onOrderAction) {
    return new BuildingLevelSection(building, habitat, onKnowledge, onOrderInfo, onOrderAction);
  }

  /** The habitat's running research order of this knowledge, or null. */
  private HabitatKnowledgeOrder findOrder(Knowledge item) {
    // With no habitat or no order list, no row counts as under research.
    if (habitat == null || habitat.getKnowledgeOrders() == null) {
      return null;
    }
    for (Object entry : habitat.getKnowledgeOrders()) {
      // Matches by reference, so the order's knowledge must be the same instance the game state's
      // lookup returned.
      if (entry instanceof HabitatKnowledgeOrder
          && ((HabitatKnowledgeOrder) entry).getKnowledge() == item) {
        return (HabitatKnowledgeOrder) entry;
      }
    }
    return null;
  }

  @Override
  public int itemCount2() {
    return knowledge.size();
  }

  @Override
  public Object getItem(int position) {
    return knowledge.get(position);
  }

  @Override
  public void bindCell(ICell cell, int position, Context context) {
    MainCell row = (MainCell) cell;
    Knowledge item = knowledge.get(position);
    // The enabled flag is false when there is no habitat.
    row.setTitle(item.getName(context), habitat != null && habitat.hasKnowledge(item));
    HabitatKnowledgeOrder order = findOrder(item);
    // The action button is set only for a knowledge under research.
    if (order != null) {
      row.setDefaultButton(() -> onOrderAction.onResult(order));
    }
  }

  @Override
  public Class cellClass(int position) {
    return MainCell.class;
  }

  @Override
  public String sectionName() {
    return "BuildingLevelSection";
  }
}
