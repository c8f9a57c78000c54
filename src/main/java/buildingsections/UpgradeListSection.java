package buildingsections;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.callback2.ResultCallback;
import app.section.Section;

import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.view.BkValuesView;

/**
 * The changes the next level brings, as the value rows BuildingTypeIds.getBuildingDetailRows
 * builds (icon and text each). A tap on a resource's row hands that resource's id to the callback
 * (its gold exchange).
 */
public class UpgradeListSection extends Section {
  private final List<BkValuesView.ValueItem> changes = new ArrayList<>();

  public UpgradeListSection(List<?> changes, ResultCallback<Integer> onSelected) {
    if (changes != null) {
      for (Object change : changes) {
        this.changes.add((BkValuesView.ValueItem) change);
      }
    }
    setSelectionListener(position -> {
      int resourceId =
          BuildingRequirementSection.resourceIdForIcon(this.changes.get(position).getIconRes());
      if (resourceId != -1) {
        onSelected.onResult(resourceId);
      }
    });
  }

  @Override
  public int itemCount2() {
    return changes.size();
  }

  @Override
  public Object getItem(int position) {
    return changes.get(position);
  }

  @Override
  public void bindCell(ICell cell, int position, Context context) {
    // One value a row: its icon and text (MainCell.setValues shows two side by side, and needs both).
    ((MainCell) cell).setImageRes(changes.get(position).getIconRes());
    ((MainCell) cell).setTitle(changes.get(position).getText());
  }

  @Override
  public Class cellClass(int position) {
    return MainCell.class;
  }

  @Override
  public String sectionName() {
    return "UpgradeListSection";
  }
}
