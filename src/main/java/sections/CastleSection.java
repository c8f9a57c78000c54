/*
 * Shows one or two rows. canDisband is fixed when the section is built and decides whether row 0
 * is the disband row. isDisbandRow maps each position the same way for selection, item and
 * binding.
 */
package sections;

import android.content.Context;

import app.callback2.Action;
import app.section.Section;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

/**
 * The last rows of the own alliance screen: disband the alliance (only for a player with the
 * disband right) and leave it. Each tap runs its action (the screen confirms it first).
 */
public class CastleSection extends Section {
  /**
   * Read once from the player in the constructor; a later change of the right shows only once the
   * section is built again.
   */
  private final boolean canDisband;

  public CastleSection(Player2 player, Action onDisband, Action onLeave) {
    this.canDisband = player != null && player.canDisbandAlliance();
    setSelectionListener(position -> (isDisbandRow(position) ? onDisband : onLeave).call());
  }

  private boolean isDisbandRow(int position) {
    return canDisband && position == 0;
  }

  @Override
  public int itemCount2() {
    // With the right, row 0 is disband and row 1 is leave; without it, the only row, 0, is leave.
    return canDisband ? 2 : 1;
  }

  @Override
  public Object getItem(int position) {
    return isDisbandRow(position) ? StringIds.disbandAllianceTitle : StringIds.leaveAllianceButton;
  }

  @Override
  public void bindCell(ICell cell, int position, Context context) {
    MainCell mainCell = (MainCell) cell;
    if (isDisbandRow(position)) {
      mainCell.setImageRes(DrawableIds.disbandAllianceIcon);
      mainCell.setTitleRes(context, StringIds.disbandAllianceTitle);
    } else {
      mainCell.setImageRes(DrawableIds.alliance);
      mainCell.setTitleRes(context, StringIds.leaveAllianceButton);
    }
    // Passes true only for the disband row when there are two rows; a lone leave row passes false.
    mainCell.setContentVisible(position < itemCount2() - 1, false);
  }

  @Override
  public Class cellClass(int position) {
    return MainCell.class;
  }

  @Override
  public String sectionName() {
    return "CastleSection";
  }
}
