/*
 * Builds a two-row list section of button cells for the bridge screen, using actions supplied by
 * its creator. Each row is an ActionRow that supplies both the item value and the cell binding.
 * The list position selects the row directly: position 0 is the publish/copy row and position 1 is
 * the row with the secondary and main actions. Both rows are drawn with ButtonsCell.
 */
package app.welvera;

import android.content.Context;

import app.callback2.Action;
import app.section.Section;
import app.support.StringIds;

import com.dorrefen.bk.ui.viewholder.cells.ButtonsCell;
import com.dorrefen.bk.ui.viewholder.cells.ICell;

import game.text.StringUtils;

import java.util.ArrayList;

class WelveRaActionsSection extends Section {

  /**
   * The order is fixed by the constructor, so index 0 is PrimaryActionsRow and index 1 is
   * SecondaryActionsRow. Any relativePosition above 1 makes ArrayList.get throw.
   */
  private final ArrayList<ActionRow> actionRows = new ArrayList<>();

  WelveRaActionsSection(WelveRaTarget model, Action mainAction,
                              Action secondaryAction, Action onPublishTap,
                              Action onCopyTap) {
    actionRows.add(new PrimaryActionsRow(model, onPublishTap, onCopyTap));
    // The section's secondaryAction becomes the row's first, optional button, and mainAction
    // becomes the row's second button, which is always built.
    actionRows.add(new SecondaryActionsRow(secondaryAction, mainAction));
  }

  @Override
  public void bindCell(
          final ICell cellView, final int relativePosition,
          final Context context) {
    // The section forwards the bind to the row at that position; the row casts the cell itself.
    actionRows.get(relativePosition).bindCell(cellView, relativePosition,
            context);
  }

  @Override
  public Object getItem(final int relativePosition) {
    // The primary row yields Section.NO_HEADER, and the secondary row yields a value derived only
    // from which of its two actions are non-null.
    return actionRows.get(relativePosition).getValue();
  }

  @Override
  protected int headerResId() {
    return StringIds.d0;
  }

  @Override
  public int itemCount2() {
    return actionRows.size();
  }

  @Override
  public Class cellClass(final int relativePosition) {
    // Every row reports ButtonsCell, which is why each row's bindCell casts the ICell to
    // ButtonsCell.
    return ButtonsCell.class;
  }

  @Override
  public String sectionName() {
    return "WelveRaActionsSection";
  }

  private interface ActionRow {
    Object getValue();

    void bindCell(ICell cellView, int relativePosition, Context context);
  }

  /**
   * The row holds two actions. The first may be null; when it is, the row leaves a null slot
   * instead of its t3 button.
   */
  private static class SecondaryActionsRow implements ActionRow {
    private final Action mainAction;
    private final Action backAction;

    SecondaryActionsRow(Action mainAction, final Action backAction) {
      this.mainAction = mainAction;
      this.backAction = backAction;
    }

    @Override
    public Object getValue() {
      return StringUtils
              .formatPath2(mainAction != null, backAction != null);
    }

    @Override
    public void bindCell(
            final ICell cellView, final int relativePosition,
            final Context context) {
      ((ButtonsCell)cellView).setButtonsVertical(
              new ButtonsCell.ButtonItem[] {
                      mainAction != null ? new ButtonsCell.ButtonItem(context, StringIds.t3)
                              .setAction(mainAction) : null,
                      new ButtonsCell.ButtonItem(context, StringIds.on)
                              .setAction(backAction),}, true);
    }
  }

  private static class PrimaryActionsRow implements ActionRow {
    private final WelveRaTarget target;
    private final Action actionTap;
    private final Action copyTap;

    PrimaryActionsRow(WelveRaTarget target, final Action actionTap,
                      final Action copyTap) {
      this.target = target;
      this.actionTap = actionTap;
      this.copyTap = copyTap;
    }

    @Override
    public Object getValue() {
      return Section.NO_HEADER;
    }

    @Override
    public void bindCell(
            final ICell cellView, final int relativePosition,
            final Context context) {
      ButtonsCell cell = (ButtonsCell) cellView;
      // Content is switched off before the buttons are set, so the cell carries only buttons.
      cell.setContentVisible(false, false);
      // Both states bind actionTap and only its label changes: Um when published, xk otherwise. A
      // second L5 button for copyTap exists only when published and is null otherwise.
      cell.setButtonsVertical(new ButtonsCell.ButtonItem[] {
              target.isPublished()
                      ? new ButtonsCell.ButtonItem(
                      context,
                      StringIds.Um).setAction(actionTap)
                      : new ButtonsCell.ButtonItem(
                      context, StringIds.xk)
                      .setAction(actionTap),
              target.isPublished() ? new ButtonsCell.ButtonItem(
                      context, StringIds.L5)
                      .setAction(copyTap)
                      : null}, true);
    }
  }
}
