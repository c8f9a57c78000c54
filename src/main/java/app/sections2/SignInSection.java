/*
 * Builds a two-row sign-in block: row 0 shows the title string in a LinkTextCell, and row 1 a
 * SignInCell wired to the given callback with its hint and footer options toggled. getItem,
 * bindCell and cellClass share the same position mapping, and any position beyond 1 throws.
 */
package app.sections2;

import android.content.Context;

import app.callback2.ResultCallback;

import ui.cells.LinkTextCell;
import cells.SignInCell;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.ui.viewholder.cells.ICell;

import app.section.Section;

public class SignInSection extends Section {
   private final int titleResId;
   private final int layoutType;
   private final ResultCallback comparable;
   private final boolean showHint;
   private final boolean showFooter;

   public SignInSection(int layoutType, int titleResId, ResultCallback comparable, boolean showHint, boolean showFooter) {
      this.layoutType = layoutType;
      this.titleResId = titleResId;
      this.comparable = comparable;
      this.showHint = showHint;
      this.showFooter = showFooter;
   }

   @Override
   public Object getItem(int position) {
      Object object;
      switch(position) {
      case 0:
         // Row 0's item is the title resource id itself, and row 1's item is the callback.
         object = this.titleResId;
         break;
      case 1:
         object = this.comparable;
         break;
      default:
         // itemCount2 returns 2, so this throw is reached only by a position past the reported
         // count.
         throw new DumbDeveloperException("You have to add comparable item for cell position " + position);
      }

      return object;
   }

   @Override
   public void bindCell(ICell cell, int position, Context context) {
      switch(position) {
      case 0:
         // The title id is resolved to text against the binding context each time the row is
         // bound.
         String text = ResourceManager.getInstance().getStringFromContext(context, this.titleResId);
         ((LinkTextCell)cell).bindExpandable(text, false);
         break;
      case 1:
         SignInCell button = (SignInCell)cell;
         button.setCallback(this.comparable);
         // Option 1 follows showFooter and option 0 follows showHint.
         button.setOptionVisible(1, this.showFooter);
         button.setOptionVisible(0, this.showHint);
         break;
      default:
         throw new DumbDeveloperException("No item view type for " + position);
      }

   }

   @Override
   public Class cellClass(int position) {
      Class clazz;
      switch(position) {
      case 0:
         clazz = LinkTextCell.class;
         break;
      case 1:
         clazz = SignInCell.class;
         break;
      default:
         throw new DumbDeveloperException("No item view type for " + position);
      }

      return clazz;
   }

   @Override
   public int itemCount2() {
      return 2;
   }

   @Override
   protected int headerResId() {
      // The layoutType argument, not titleResId, serves as the header resource.
      return this.layoutType;
   }

   @Override
   public String sectionName() {
      return "SignInSection";
   }
}
