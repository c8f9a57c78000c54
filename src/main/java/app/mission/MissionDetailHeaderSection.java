/*
 * Supplies the top row of the mission details: a single InfoCell showing the mission's group id,
 * its name resolved with the given context, and its detail resource, with no section header.
 */
package app.mission;

import android.content.Context;

import ui.cells.InfoCell;

import com.dorrefen.bk.model.server.Mission;
import com.dorrefen.bk.ui.viewholder.cells.ICell;

import app.section.Section;
import app.section.SimpleSection;

public class MissionDetailHeaderSection extends SimpleSection {
   private final Mission mission;

   public MissionDetailHeaderSection(Mission mission) {
      this.mission = mission;
   }

   @Override
   public void bindCell(ICell cell, int position, Context context) {
      // The cast relies on cellClassOf returning InfoCell.class, so the list creates the matching
      // cell.
      InfoCell infoCell = (InfoCell)cell;
      infoCell.bind((new InfoCell.InfoCellBuilder(this.mission.getGroupId(), this.mission.getName(context))).setDetailRes(this.mission.getDetailRes()));
   }

   @Override
   public Object item() {
      return Section.NO_HEADER;
   }

   @Override
   public Class cellClassOf() {
      return InfoCell.class;
   }

   @Override
   public String sectionName() {
      return "MissionDetailHeaderSection";
   }
}
