/*
 * Lists account action items as MainCell rows under a header. Tapping a row runs that item's
 * action, and rows whose item has no action are not selectable.
 */
package app.sections2;

import android.content.Context;

import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import account.ActionItem;

import app.section.Section;

public class PrimaryAccountSection extends Section {
   private final int viewType;
   private final ActionItem[] items;

   private static void runItemAction(final ActionItem[] items, int itemPosition) {
      items[itemPosition].performAction();
   }

   public PrimaryAccountSection(final ActionItem[] items, int viewType) {
      this.items = items;
      this.viewType = viewType;
      // The listener receives the row index and runs performAction on the item at that index in
      // the constructor's array.
      this.setSelectionListener(i -> runItemAction(items, i));
   }

   @Override
   public Object getItem(int position) {
      return this.items[position];
   }

   @Override
   public void bindCell(ICell cell, int position, Context context) {
      ActionItem item = this.items[position];
      MainCell mainCell = (MainCell) cell;
      CharSequence text = item.getTitle();
      // A null title or subtitle leaves the cell's existing text untouched.
      if (text != null) {
         mainCell.setTitle(text);
      }

      text = item.getSubtitle();
      if (text != null) {
         mainCell.setSubtitleMultiText(text);
      }

      // The image resource comes from the item's getOrder value.
      mainCell.setImageRes(item.getOrder());
      // Example with three items: rows 0 and 1 pass true, and the last row, 2, passes false.
      mainCell.setContentVisible(position < this.itemCount2() - 1, true);
   }

   @Override
   protected int headerResId() {
      // The viewType constructor argument serves as the header resource id.
      return this.viewType;
   }

   @Override
   protected boolean isItemSelectable(int position) {
      return this.items[position].hasAction();
   }

   @Override
   public int itemCount2() {
      return this.items.length;
   }

   @Override
   public Class cellClass(int position) {
      return MainCell.class;
   }

   @Override
   public String sectionName() {
      return "PrimaryAccountSection";
   }
}
