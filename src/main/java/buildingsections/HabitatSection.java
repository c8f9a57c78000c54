package buildingsections;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.callback2.ResultCallback;
import app.model.collections.ModifierList;
import app.section.Section;

import com.dorrefen.bk.model.habitat.HabitatKnowledgeOrder;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Knowledge;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

/**
 * The research slots of the habitat at the given building level: one row per entry of the
 * knowledge order map. A running order's row hands the order to the info callback on a tap and to
 * the action callback through its button (then the section reports itself as changed); a
 * knowledge's row hands the knowledge to the detail callback on a tap and to the action callback
 * through its button.
 */
public class HabitatSection extends Section {
  private final OwnedHabitat habitat;
  private final List<Object> entries = new ArrayList<>();
  private final int level;
  private final ResultCallback<Knowledge> onKnowledgeAction;
  private final ResultCallback<HabitatKnowledgeOrder> onOrderAction;
  private final ResultCallback<HabitatSection> onChanged;

  private HabitatSection(OwnedHabitat habitat, Map<?, ?> knowledgeOrders, int level,
                         ResultCallback<Knowledge> onKnowledgeDetail,
                         ResultCallback<Knowledge> onKnowledgeAction,
                         ResultCallback<HabitatKnowledgeOrder> onOrderInfo,
                         ResultCallback<HabitatKnowledgeOrder> onOrderAction,
                         ResultCallback<HabitatSection> onChanged) {
    this.habitat = habitat;
    this.level = level;
    this.onKnowledgeAction = onKnowledgeAction;
    this.onOrderAction = onOrderAction;
    this.onChanged = onChanged;
    if (knowledgeOrders != null) {
      for (Object entry : knowledgeOrders.values()) {
        if (entry instanceof HabitatKnowledgeOrder || entry instanceof Knowledge) {
          entries.add(entry);
        }
      }
    }
    setSelectionListener(position -> {
      Object entry = entries.get(position);
      if (entry instanceof HabitatKnowledgeOrder) {
        onOrderInfo.onResult((HabitatKnowledgeOrder) entry);
      } else {
        onKnowledgeDetail.onResult((Knowledge) entry);
      }
    });
  }

  public static HabitatSection create(OwnedHabitat habitat, Map<?, ?> knowledgeOrders,
      SparseArray<?> buffs, ModifierList modifiers, int level,
      ResultCallback<Knowledge> onKnowledgeDetail, ResultCallback<Knowledge> onKnowledgeAction,
      ResultCallback<HabitatKnowledgeOrder> onOrderInfo,
      ResultCallback<HabitatKnowledgeOrder> onOrderAction,
      ResultCallback<HabitatSection> onChanged) {
    return new HabitatSection(habitat, knowledgeOrders, level, onKnowledgeDetail,
        onKnowledgeAction, onOrderInfo, onOrderAction, onChanged);
  }

  /** The building level the slots were built for. */
  public int getLevel() {
    return level;
  }

  @Override
  public int itemCount2() {
    return entries.size();
  }

  @Override
  public Object getItem(int position) {
    return entries.get(position);
  }

  @Override
  public void bindCell(ICell cell, int position, Context context) {
    MainCell row = (MainCell) cell;
    Object entry = entries.get(position);
    if (entry instanceof HabitatKnowledgeOrder) {
      HabitatKnowledgeOrder order = (HabitatKnowledgeOrder) entry;
      Knowledge knowledge = order.getKnowledge();
      row.setTitle(knowledge != null ? knowledge.getName(context) : null);
      row.setDefaultButton(() -> {
        onOrderAction.onResult(order);
        onChanged.onResult(this);
      });
    } else {
      Knowledge knowledge = (Knowledge) entry;
      row.setTitle(knowledge.getName(context), habitat == null || !habitat.hasKnowledge(knowledge));
      row.setDefaultButton(() -> onKnowledgeAction.onResult(knowledge));
    }
  }

  @Override
  public Class cellClass(int position) {
    return MainCell.class;
  }

  @Override
  public String sectionName() {
    return "HabitatSection";
  }
}
