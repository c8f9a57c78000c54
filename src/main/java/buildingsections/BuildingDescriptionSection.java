package buildingsections;

import android.content.Context;

import java.util.List;

import app.callback2.ResultCallback;
import app.model.collections.ModifierList;
import app.section.Section;
import building.upgrade.BuildingTypeIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.view.BkValuesView;

import app.support.StringIds;

/**
 * The building detail screen's head row: the building's picture, name and level, with its values
 * (storage, production, market distance, modifiers, battle values) as BuildingTypeIds builds them
 * for the habitat's modifiers. A tap hands the building to the callback.
 */
public class BuildingDescriptionSection extends Section {
  private final Building building;
  private final BkValuesView.ValueItem[] values;

  private BuildingDescriptionSection(Building building, BkValuesView.ValueItem[] values,
                                     ResultCallback<Building> onSelected) {
    this.building = building;
    this.values = values;
    setSelectionListener(position -> onSelected.onResult(building));
  }

  public static BuildingDescriptionSection create(Context context, Building building,
      OwnedHabitat habitat, ModifierList modifiers, ResultCallback<Building> onSelected) {
    BkValuesView.ValueItem[] values = new BkValuesView.ValueItem[0];
    if (context != null && habitat != null && modifiers != null) {
      List<?> rows = BuildingTypeIds.getBuildingDetailRows(
          context, modifiers, building, GameSession2.getInstance().getGameState(), habitat);
      values = rows.toArray(new BkValuesView.ValueItem[0]);
    }
    return new BuildingDescriptionSection(building, values, onSelected);
  }

  @Override
  public int itemCount2() {
    return 1;
  }

  @Override
  public Object getItem(int position) {
    return building;
  }

  @Override
  public void bindCell(ICell cell, int position, Context context) {
    MainCell row = (MainCell) cell;
    row.setImageRes(building.getResolvedValue());
    row.setTitle(ResourceManager.getInstance().getFormattedStringFromContext(
        context, StringIds.nameWithLevel, building.getName(context), building.getLevel()));
    // setValues shows a left and a right value and needs both; a lone value (a producer's resources per
    // hour) is left to the header row above.
    if (values.length > 1) {
      row.setValues(values);
    }
  }

  @Override
  public Class cellClass(int position) {
    return MainCell.class;
  }

  @Override
  public String sectionName() {
    return "BuildingDescriptionSection";
  }
}
