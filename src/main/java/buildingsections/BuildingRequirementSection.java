package buildingsections;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.callback2.ResultCallback;
import app.model.collections.GameResourceList;
import app.section.Section;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import kotlin.Triple;

/**
 * The resources the next level costs, one row each: the resource's icon and name, the amount on
 * the right (enabled while the habitat holds enough). The costs are HabitatBuilding's cost map as
 * BuildingTypeIds fills it (resource icon id -> amount text, name resource, enough). A tap hands
 * the resource's id to the callback, which opens the resource exchange.
 */
public class BuildingRequirementSection extends Section {
  private final List<Integer> icons = new ArrayList<>();
  private final List<Triple<?, ?, ?>> costs = new ArrayList<>();

  private BuildingRequirementSection(Map<?, ?> costMap, ResultCallback<Integer> onSelected) {
    if (costMap != null) {
      for (Map.Entry<?, ?> entry : costMap.entrySet()) {
        icons.add((Integer) entry.getKey());
        costs.add((Triple<?, ?, ?>) entry.getValue());
      }
    }
    setSelectionListener(position -> {
      int resourceId = resourceIdForIcon(icons.get(position));
      if (resourceId != -1) {
        onSelected.onResult(resourceId);
      }
    });
  }

  public static BuildingRequirementSection create(Map<?, ?> costMap,
                                                  ResultCallback<Integer> onSelected) {
    return new BuildingRequirementSection(costMap, onSelected);
  }

  /** The id of the game resource drawn with this icon, or -1. */
  static int resourceIdForIcon(int iconId) {
    GameResourceList resources = GameSession2.getInstance().getGameState().resources;
    for (Object item : resources) {
      GameResource resource = (GameResource) item;
      if (resource != null && resource.getIconId() == iconId) {
        return resource.primaryKey;
      }
    }
    return -1;
  }

  @Override
  public int itemCount2() {
    return costs.size();
  }

  @Override
  public Object getItem(int position) {
    return icons.get(position);
  }

  @Override
  public void bindCell(ICell cell, int position, Context context) {
    MainCell row = (MainCell) cell;
    Triple<?, ?, ?> cost = costs.get(position);
    row.setImageRes(icons.get(position));
    row.setTitleRes(context, (Integer) cost.getSecond(), Boolean.TRUE.equals(cost.getThird()));
    row.setRightText(String.valueOf(cost.getFirst()));
  }

  @Override
  public Class cellClass(int position) {
    return MainCell.class;
  }

  @Override
  public String sectionName() {
    return "BuildingRequirementSection";
  }
}
