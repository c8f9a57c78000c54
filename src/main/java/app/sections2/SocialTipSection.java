/*
 * Shows one given tip string in a single LinkTextCell bound through bindExpandable with false, and
 * returns the same string as the section's item.
 */
package app.sections2;

import android.content.Context;

import ui.cells.LinkTextCell;

import com.dorrefen.bk.ui.viewholder.cells.ICell;

import app.section.SimpleSection;

public class SocialTipSection extends SimpleSection {
   private final String tipText;

   public SocialTipSection(String tipText) {
      this.tipText = tipText;
   }

   @Override
   public Object item() {
      return this.tipText;
   }

   @Override
   public void bindCell(ICell cell, int position, Context context) {
      ((LinkTextCell)cell).bindExpandable(this.tipText, false);
   }

   @Override
   public Class cellClassOf() {
      return LinkTextCell.class;
   }

   @Override
   public String sectionName() {
      return "SocialTipSection";
   }
}
