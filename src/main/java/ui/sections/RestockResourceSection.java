/*
 * Shows a single restock-resources row for one habitat, built by create only when restocking is
 * enabled and the building lists the RestockResourceStore function; otherwise create returns null.
 * The row's button runs restockListener, and a row tap runs pickHabitat. The row can be selected
 * only while the habitat can restock. While the next legal restock date lies in the future, the
 * row shows that date and is selected in code.
 */
package ui.sections;

import android.content.Context;

import app.callback2.Action;

import app.section.Section;
import app.section.SingleItemProvider;
import app.sections.base.ListSection;

import app.errors.DateFormatter;

import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.common.model.BkDeviceDate;

public final class RestockResourceSection extends ListSection {
  private final OwnedHabitat habitat;
  private final Action restockListener;

  private RestockResourceSection(OwnedHabitat habitat, Action pickHabitat, Action restockListener) {
    // SingleItemProvider makes the list hold exactly one item, so bindMainCell gets this habitat
    // as its item.
    super(new SingleItemProvider(habitat));
    this.habitat = habitat;
    this.restockListener = restockListener;
    setSelectionListener(selectedIndex -> runCallback(pickHabitat, selectedIndex));
  }

  public static RestockResourceSection create(Building building, OwnedHabitat habitat, Action pickHabitat, Action restockListener) {
    if (GameSession2.getInstance().getDefaultValues().isRestockingResourcesEnabled() && ArrayUtils.contains(building.functionArray, "RestockResourceStore")) {
      return new RestockResourceSection(habitat, pickHabitat, restockListener);
    } else {
      return null;
    }
  }

  @Override
  protected void bindMainCell(MainCell cell, Object item, Context context, int position) {
    final OwnedHabitat habitat = (OwnedHabitat) item;
    bindRestockCell(cell, habitat, context, position);
  }

  protected void bindRestockCell(MainCell cell, OwnedHabitat habitat, Context context, int position) {
    // A single canRestock check drives the title, image and fallback subtitle, so they always
    // agree.
    boolean isMassRestocking = habitat.canRestock();
    cell.setTitleRes(context, StringIds.restock_resources, isMassRestocking);
    cell.setRightImage(DrawableIds.restock, isMassRestocking);
    cell.setDefaultButton(restockListener);
    if (!isMassRestocking) {
      cell.setSubtitleRes2(context, StringIds.restock_not_available);
    }

    // This check comes after the not-available subtitle, so when both apply the date is the last
    // subtitle written.
    BkDeviceDate allowedDate = habitat.getNextLegalRestockDate();
    if (allowedDate != null && allowedDate.after(BkDeviceDate.now())) {
      if (allowedDate.isValid() && context != null) {
        cell.setSubtitle(DateFormatter.format(context, allowedDate));
      }
      selectItem(position);
    }
  }

  /**
   * selectedIndex is ignored because the list holds only one row.
   */
  private static void runCallback(Action callback, int selectedIndex) {
    callback.call();
  }

  @Override
  protected boolean isItemSelectable(int index) {
    return habitat.canRestock();
  }

  @Override
  public boolean canMove(Section section, int from, int to) {
    return false;
  }

  @Override
  protected int headerResId() {
    return StringIds.restock_resources;
  }

  @Override
  public String sectionName() {
    return "RestockResourceSection";
  }
}
