/*
 * Shows one titled list of mission value items in a single ResourceCell, with each item inflating
 * its own view into the cell.
 */
package app.mission;

import android.content.Context;

import ui.cells.ResourceCell;

import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.view.BkValuesView.ValueItem;

import java.util.List;

import app.section.SimpleSection;

public final class ValuesSection extends SimpleSection {
   private final List values;
   private final int titleResId;

   private ValuesSection(List values, int titleResId) {
      this.values = values;
      this.titleResId = titleResId;
   }

   /**
    * Returns null instead of a section when the list is empty, so callers get no section for
    * missing values.
    */
   public static ValuesSection newInstance(List values, int titleResId) {
      return ArrayUtils.isEmpty(values) ? null : new ValuesSection(values, titleResId);
   }

   @Override
   public Object item() {
      return this.values;
   }

   @Override
   public void bindCell(ICell cell, int position, Context context) {
      ResourceCell resourceCell = (ResourceCell)cell;
      // Without a context no value views are inflated, but the setContentVisible call below still
      // runs.
      if (context != null) {

         for (Object value : values) {
            // Every element must be a ValueItem; the MissionValuesUtils lists are passed in
            // unchanged.
            ValueItem valueItem = (ValueItem) value;

            resourceCell.addValue(valueItem.inflateView(context));
         }
      }

      resourceCell.setContentVisible(false, false);
   }

   @Override
   public Class cellClassOf() {
      return ResourceCell.class;
   }

   @Override
   protected int headerResId() {
      return this.titleResId;
   }

   @Override
   public String sectionName() {
      return "ValuesSection";
   }
}
