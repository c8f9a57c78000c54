/*
 * Builds the single header cell of the unit screen: the unit's icon and name with three values in
 * order, travel time, production and corps. Travel time and production are computed from the
 * habitat and the modifier list given at construction, so they reflect that list's contents at
 * bind time.
 */
package app.unit;

import android.content.Context;

import app.model.collections.CorpsDescriptor;
import app.model.collections.ModifierList;
import app.section.Section;
import app.section.SimpleSection;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.view.BkValuesView;

import ui.cells.InfoCell;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class UnitHeaderSection extends SimpleSection {
  private final OwnedHabitat habitat;
  private final Unit unit;
  private final ModifierList modifiers;

  UnitHeaderSection(OwnedHabitat habitat, Unit unit, ModifierList modifiers) {
    this.habitat = habitat;
    this.unit = unit;
    this.modifiers = modifiers;
  }

  private BkValuesView.ValueItem corpsValue(Context context) {
    // The corps descriptor supplies both the icon id and the display text for the corps value.
    CorpsDescriptor corpsDescriptor = CorpsDescriptor.create(context, unit.corps);
    return new BkValuesView.ValueItem()
        .setIcon2(corpsDescriptor.corpsId)
        .setText2(corpsDescriptor.displayName);
  }

  private BkValuesView.ValueItem travelTimeValue(Context context) {
    // Seconds per field are first truncated to whole minutes, then split into hours and leftover
    // minutes. Example: 5430 s gives 90 minutes (90.5 truncated), then 1 hour and 30 minutes;
    // anything under 60 s shows as 0 hours.
    BigDecimal[] divAndRem = unit.getModifiedSecondsPerField(habitat, modifiers).divideToIntegralValue(BigDecimal.valueOf(60L))
        .divideAndRemainder(BigDecimal.valueOf(60L, 0));
    int hours = divAndRem[0].intValue();
    int minutes = divAndRem[1].intValue();

    ResourceManager resources = ResourceManager.getInstance();
    String timeText;
    // Whole hours use the shorter format, e.g. 7200 s gives 2 hours with 0 minutes, so only the
    // hours string is used.
    if (minutes != 0) {
      timeText = resources.getFormattedStringFromContext(context, StringIds.durationHoursMinutes, hours, minutes);
    } else {
      timeText = resources.getFormattedStringFromContext(context, StringIds.durationHours, hours);
    }
    return new BkValuesView.ValueItem().setIcon2(DrawableIds.travelTime).setText2(timeText);
  }

  private BkValuesView.ValueItem productionValue() {
    // The store amount is passed to setTextRes as it is.
    return new BkValuesView.ValueItem().setIcon2(DrawableIds.production).setTextRes(unit.calculateStoreAmount(habitat, modifiers));
  }

  @Override public void bindCell(ICell cell, int i, Context context) {
    InfoCell infoCell = (InfoCell) cell;
    // Capacity 3 matches the three values added below; their order is the display order.
    List<BkValuesView.ValueItem> stats = new ArrayList<>(3);
    stats.add(travelTimeValue(context));
    stats.add(productionValue());
    stats.add(corpsValue(context));
    infoCell.bind(new InfoCell.InfoCellBuilder(unit.getIconRes(), unit.getName(context))
        .setValues(stats));
  }

  /**
   * NO_HEADER keeps this section from showing a header above its cell.
   */
  @Override public Object item() {
    return Section.NO_HEADER;
  }

  /**
   * bindCell casts to InfoCell, so this must stay in step with that cast.
   */
  @Override public Class cellClassOf() {
    return InfoCell.class;
  }

  @Override public String sectionName() {
    return "UnitHeaderSection";
  }
}
