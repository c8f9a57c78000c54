/*
 * Turns a RecyclerView view-type id back into a new cell instance. Sections report their row types
 * through Section.itemViewType, which derives each id with typeIdOf from a cell class. createCell
 * then compares the incoming id against the same derivation for each listed cell class and
 * constructs the first match. Because both sides use typeIdOf, a cell class can be created only if
 * it has a branch here. An id that matches none of the listed classes throws instead of returning
 * a cell.
 */
package app.section;

import buff.BuffHabitatsCell;

import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.ui.game.castle.massaction.callforhelp.CallForHelpCell;
import com.dorrefen.bk.ui.game.castle.massaction.recall.RecallHabitatCell;
import com.dorrefen.bk.ui.game.castle.massaction.recall.RecallLordsSection;
import com.dorrefen.bk.ui.game.castle.massaction.recall.RecallLordsSection;
import com.dorrefen.bk.ui.main.habitatselect.ResourceAmountGridCell;
import com.dorrefen.bk.ui.viewholder.cells.ButtonsCell;
import com.dorrefen.bk.ui.viewholder.cells.CheckableResourceCell;
import com.dorrefen.bk.ui.viewholder.cells.GoldShopSubscriptionCell;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.ImageCell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.ui.viewholder.cells.MessageCell;

import app.disband.DisbandUnitHabitatsCell;
import app.exchange.ExchangeResourceCell;

import pellanex.PellaNexHabitatsCell;

import increase.IncreaseResourcesCell;

import app.zenbelor.MerchantHeaderSection;

import missions.ui.MissionsHabitatValuesCell;

import game.modifiers.HabitatHeroCell;

import modifier.ModifierCell;

import recruit.RecruitUnitHabitatsCell;

import research.ResearchHabitatCell;

import resourcerequest.StylizedValuesCell;

import ui.cells.CompactInfoCell;
import ui.cells.CostCell;
import ui.cells.EmptyCell;
import ui.cells.GoldShopItemCell;
import ui.cells.HabitatInfoCell;
import ui.cells.HtmlContentCell;
import ui.cells.ImageTextCell;
import ui.cells.InfoCell;
import ui.cells.IconCell;
import ui.cells.LinkTextCell;
import cells.SignInCell;
import ui.cells.PriceCell;
import ui.cells.ResourceValueCell;
import ui.cells.SpacerCell;
import ui.cells.TextCell;
import ui.cells.ToolbarCell;
import ui.cells.WebViewCell;

import app.upgrade2.UpgradeBuildingHabitatsCell;

import massaction2.ValueCellBase;

/**
 * Has only static members, and nothing in this class creates an instance of it.
 */
public abstract class CellFactory {

  /**
   * Works as a linear chain of comparisons, recomputing typeIdOf for each candidate until one
   * matches. Adding a new cell class means adding a branch here, or sections using that class fail
   * at row creation. The returned cell is always newly constructed and is never shared or cached.
   */
  public static ICell createCell(final int viewType) {
    final ICell cell;
    // Two different classes share the simple name ResourceCell, so both are written fully
    // qualified. Each has its own Class object and is checked separately.
    if (viewType == typeIdOf(com.dorrefen.bk.ui.viewholder.cells.ResourceCell.class)) {
      cell = new com.dorrefen.bk.ui.viewholder.cells.ResourceCell();
    } else if (viewType == typeIdOf(ui.cells.ResourceCell.class)) {
      cell = new ui.cells.ResourceCell();
    } else if (viewType == typeIdOf(CostCell.class)) {
      cell = new CostCell();
    } else if (viewType == typeIdOf(CheckableResourceCell.class)) {
      cell = new CheckableResourceCell();
    } else if (viewType == typeIdOf(ImageTextCell.class)) {
      cell = new ImageTextCell();
    } else if (viewType == typeIdOf(ResourceValueCell.class)) {
      cell = new ResourceValueCell();
    } else if (viewType == typeIdOf(LinkTextCell.class)) {
      cell = new LinkTextCell();
    } else if (viewType == typeIdOf(SignInCell.class)) {
      cell = new SignInCell();
    } else if (viewType == typeIdOf(MessageCell.class)) {
      cell = new MessageCell();
    } else if (viewType == typeIdOf(TextCell.class)) {
      cell = new TextCell();
    } else if (viewType == typeIdOf(ResourceAmountGridCell.class)) {
      cell = new ResourceAmountGridCell();
    } else if (viewType == typeIdOf(ToolbarCell.class)) {
      cell = new ToolbarCell();
    } else if (viewType == typeIdOf(GoldShopItemCell.class)) {
      cell = new GoldShopItemCell();
    } else if (viewType == typeIdOf(HtmlContentCell.class)) {
      cell = new HtmlContentCell();
    } else if (viewType == typeIdOf(PriceCell.class)) {
      cell = new PriceCell();
    } else if (viewType == typeIdOf(EmptyCell.class)) {
      cell = new EmptyCell();
    } else if (viewType == typeIdOf(MainCell.class)) {
      cell = new MainCell();
    } else if (viewType == typeIdOf(ButtonsCell.class)) {
      cell = new ButtonsCell();
    } else if (viewType == typeIdOf(InfoCell.class)) {
      cell = new InfoCell();
    } else if (viewType == typeIdOf(CompactInfoCell.class)) {
      cell = new CompactInfoCell();
    } else if (viewType == typeIdOf(HabitatInfoCell.class)) {
      cell = new HabitatInfoCell();
    } else if (viewType == typeIdOf(ValueCellBase.class)) {
      cell = new ValueCellBase();
    } else if (viewType == typeIdOf(HabitatHeroCell.class)) {
      cell = new HabitatHeroCell();
    } else if (viewType == typeIdOf(BuffHabitatsCell.class)) {
      cell = new BuffHabitatsCell();
    } else if (viewType == typeIdOf(MerchantHeaderSection.class)) {
      cell = new MerchantHeaderSection();
    } else if (viewType == typeIdOf(PellaNexHabitatsCell.class)) {
      cell = new PellaNexHabitatsCell();
    } else if (viewType == typeIdOf(UpgradeBuildingHabitatsCell.class)) {
      cell = new UpgradeBuildingHabitatsCell();
    } else if (viewType == typeIdOf(ResearchHabitatCell.class)) {
      cell = new ResearchHabitatCell();
    } else if (viewType == typeIdOf(MissionsHabitatValuesCell.class)) {
      cell = new MissionsHabitatValuesCell();
    } else if (viewType == typeIdOf(RecruitUnitHabitatsCell.class)) {
      cell = new RecruitUnitHabitatsCell();
    } else if (viewType == typeIdOf(DisbandUnitHabitatsCell.class)) {
      cell = new DisbandUnitHabitatsCell();
    } else if (viewType == typeIdOf(RecallHabitatCell.class)) {
      cell = new RecallHabitatCell();
    } else if (viewType == typeIdOf(ExchangeResourceCell.class)) {
      cell = new ExchangeResourceCell();
    } else if (viewType == typeIdOf(IncreaseResourcesCell.class)) {
      cell = new IncreaseResourcesCell();
    } else if (viewType == typeIdOf(StylizedValuesCell.class)) {
      cell = new StylizedValuesCell();
    } else if (viewType == typeIdOf(RecallLordsSection.class)) {
      cell = new RecallLordsSection();
    } else if (viewType == typeIdOf(WebViewCell.class)) {
      cell = new WebViewCell();
    } else if (viewType == typeIdOf(IconCell.class)) {
      cell = new IconCell();
    } else if (viewType == typeIdOf(SpacerCell.class)) {
      cell = new SpacerCell();
    } else if (viewType == typeIdOf(GoldShopSubscriptionCell.class)) {
      cell = new GoldShopSubscriptionCell();
    } else if (viewType == typeIdOf(ModifierCell.class)) {
      cell = new ModifierCell();
    } else if (viewType == typeIdOf(CallForHelpCell.class)) {
      cell = new CallForHelpCell();
    } else if (viewType == typeIdOf(ImageCell.class)) {
      cell = new ImageCell();
    } else if (viewType == typeIdOf(RecallLordsSection.class)) {
      cell = new RecallLordsSection();
    } else {
      // Reached when a section's cellClass returns a class with no branch above, or when the id
      // did not come from typeIdOf at all.
      throw new DumbDeveloperException("Type " + viewType + " can not be associated with a class. " +
          "Did you forget to implemented the onCreateCell function in your section?");
    }
    return cell;
  }

  /**
   * Uses the Class object's hashCode, which java.lang.Class inherits from Object as an identity
   * hash. The ids therefore agree everywhere within one running process, but they can differ
   * between runs. That makes them unsuitable for storing or comparing across launches.
   */
  static int typeIdOf(Class clazz) {
    return clazz.hashCode();
  }
}
