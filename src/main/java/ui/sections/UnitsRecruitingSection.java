/*
 * Lists a habitat's unit orders after create sorts them. When the last order has a complete date,
 * a footer row shows it. Each order row shows the unit's name, icon and progress text, plus a
 * cancel or speed-up button depending on the order's state. The constructor reads the last order,
 * so it needs a non-empty list, which create checks. Selecting a row reports the order's unit only
 * while the habitat has local units.
 */
package ui.sections;

import android.content.Context;

import app.callback2.ResultCallback;
import app.errors.BooleanUtils;
import app.errors.DateFormatter;
import app.section.Section;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.AbstractUpgradeableModelObject;
import com.dorrefen.bk.model.habitat.HabitatUnitOrder;
import com.dorrefen.bk.model.habitat.HabitatUnitOrderList;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.common.model.BkDeviceDate;

public final class UnitsRecruitingSection extends Section {
   private final HabitatUnitOrderList units;
   private final OwnedHabitat habitat;
   private final ResultCallback onSelect;
   /**
    * The complete date of the last order, captured once at construction; non-null adds the footer
    * row.
    */
   private final BkDeviceDate finishDate;
   public ResourceManager localizer;

   private UnitsRecruitingSection(OwnedHabitat ownedHabitat, ResultCallback onUnitSelected, ResultCallback onSelect) {
      this.localizer = ResourceManager.getInstance();
      this.habitat = ownedHabitat;
      this.onSelect = onSelect;
      this.units = ownedHabitat.getUnitOrders();
      // getAt(size - 1) needs at least one order, which create checks before calling the
      // constructor.
      this.finishDate = ((HabitatUnitOrder)this.units.getAt(this.units.size() - 1)).getCompleteDate();
      UnitsRecruitingSection self = this;
      this.setSelectionListener((position) -> {
         self.notifyUnitSelected(onUnitSelected, position);
      });
   }

   public static UnitsRecruitingSection create(Building building, OwnedHabitat unitBuilding, ResultCallback onUnitSelected,
                                              ResultCallback onSelect) {
      // Needs a building with unit factories and at least one order. The orders are sorted before
      // the constructor reads the last one.
      if(building.hasUnitFactories() && unitBuilding.getUnitOrders().size() > 0) {
         unitBuilding.getUnitOrders().sort();
         return new UnitsRecruitingSection(unitBuilding, onUnitSelected, onSelect);
      } else {
         return null;
      }
   }

   private void notifyUnitSelected(ResultCallback onUnitSelected, int position) {
      // Footer taps and habitats without local units send nothing.
      if(this.habitat.getLocalUnitGroups().hasUnits() && position < this.units.size()) {
         onUnitSelected.onResult(((HabitatUnitOrder)this.units.getAt(position)).getUnit());
      }

   }

   /**
    * Cancel and speed-up both pass the order to the same onSelect callback.
    */
   private void onCancelUpgrade(HabitatUnitOrder item) {
      this.onSelect.onResult(item);
   }

   private void onSpeedUp(HabitatUnitOrder data) {
      this.onSelect.onResult(data);
   }

   private void bindUpgradeButton(HabitatUnitOrder item, MainCell cell, Context context) {
      boolean isBehindSchedule = item.isBehindSchedule();
      boolean isAccelerated = item.isAccelerated();
      UnitsRecruitingSection self;
      // Behind schedule takes precedence over accelerated; an order that is neither gets no
      // button.
      if(isBehindSchedule) {
         self = this;
         cell.setImageButton(DrawableIds.z6, this.localizer
                 .getStringFromContext(context, StringIds.xb), () -> self.onCancelUpgrade(item));
      } else if(isAccelerated) {
         self = this;
         cell.setImageButton(DrawableIds.B6, this.localizer
                 .getStringFromContext(context, StringIds.Uo), () -> self.onSpeedUp(item));
      }
   }

   private void bindUnitDetails(HabitatUnitOrder unit, MainCell cell, Context context) {
      BkDeviceDate completeDate = unit.getCompleteDate();
      // A missing or unset date shows the Ab text instead of progress.
      if(completeDate != null && completeDate.isSet()) {
         int completedUnits = unit.getCompletedUnits();
         String finishText = unit.getFinishText(this.units);
         // More than one completed unit shows finish text, amount (with optional thousands
         // separator) and remaining time through sv, or empty text when context is null. Zero or
         // one shows only the finish text.
         if(completedUnits > 1) {
            String durationString = unit.getCompleteDate().formatRemaining();
            String formattedAmount = ResourceManager.getInstance()
                    .formatNumberWithOptions(completedUnits, GameSession2.getInstance().getDefaultValues().featureThousandSeparatorDetailViews);
            String subtitle = context != null ? context.getString(StringIds.sv, finishText, formattedAmount, durationString) : "";
            cell.setSubtitle(subtitle);
         } else {
            cell.setSubtitle(finishText);
         }
      } else {
         cell.setSubtitleRes2(context, StringIds.Ab);
      }

   }

   @Override
   public void bindCell(ICell cell, int position, Context context) {
      MainCell mainCell = (MainCell)cell;
      if(position < this.units.size()) {
         mainCell.setContentVisible(position < this.itemCount2() - 1,
                 BooleanUtils.toInt(this.finishDate != null) + position < this.itemCount2() - 1);
         HabitatUnitOrder order = (HabitatUnitOrder)this.units.getAt(position);
         AbstractUpgradeableModelObject unit = order.getUnit();
         // A null unit leaves the row with only the visibility flags set.
         if(unit != null) {
            mainCell.setTitle(unit.getName(context));
            mainCell.setImageRes(unit.getIconRes());
            this.bindUnitDetails(order, mainCell, context);
            this.selectItem(position);
            this.bindUpgradeButton(order, mainCell, context);
         }
      } else if(this.finishDate != null) {
         // The footer shows the finish date in relative form, or empty text when context is null.
         String footer = context != null ? ResourceManager.getInstance().getFormattedStringFromContext(context, StringIds.ef, DateFormatter.formatRelative(context, this.finishDate)) : "";
         mainCell.setSubtitleMulti(footer);
         mainCell.setContentVisible(false, false);
      }

   }

   @Override
   public Object getItem(int position) {
      // The footer row's item is the absolute finish date; order rows return NO_HEADER.
      return position < this.units.size()?Section.NO_HEADER:(this.finishDate != null?DateFormatter.formatAbsolute(null, this.finishDate):Section.NO_HEADER);
   }

   @Override
   protected int headerResId() {
      return StringIds.jl;
   }

   @Override
   public int itemCount2() {
      // For example, 3 orders with a finish date give 4 rows.
      return this.units.size() + BooleanUtils.toInt(this.finishDate != null);
   }

   @Override
   public Class cellClass(int position) {
      return MainCell.class;
   }

   @Override
   public String sectionName() {
      return "UnitsRecruitingSection";
   }

   @Override
   protected boolean isItemSelectable(int position) {
      // Only order rows are selectable, never the footer.
      return position < this.units.size();
   }

}
