/*
 * Builds a list section with one selectable row per player, followed by a non-selectable footer
 * with the alliance's free member slots when the alliance player limit is positive. The
 * constructor fills cellTypes, which maps each position to a row kind. Binding, item lookup,
 * selectability and click handling all read that list. Player rows share their position index with
 * the players collection, and tapping one reports that player's id through the result callback.
 */
package com.dorrefen.bk.ui.game.alliance.sections;

import android.content.Context;

import app.callback2.ResultCallback;
import app.section.Section;

import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.RankTable;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.LinkedList;
import java.util.List;

/**
 * Lists the players of alliance invitations and applications, followed by a footer with the free
 * member slots of the alliance.
 */
public final class AllianceInvitationsAndApplicationsSection extends Section {
  /**
   * Read once when the class is initialized, so later changes to the session default values never
   * reach this field. A value of zero or less suppresses the footer row.
   */
  private static final int alliancePlayerLimit =
      GameSession2.getInstance().getDefaultValues().alliancePlayerLimit;

  /**
   * Holds one entry per displayed row with player rows first, so positions 0 to players.size()-1
   * index straight into players and the footer, when present, sits at players.size().
   */
  private final List<CellType> cellTypes = new LinkedList<>();
  private final ResourceManager resources = ResourceManager.getInstance();
  private final Players players;
  private final int memberCount;
  private final int rowHeight;

  private enum CellType {
    PLAYER(true) {
      @Override
      protected void bind(
          ICell cell, Context context, int position, AllianceInvitationsAndApplicationsSection section) {
        MainCell mainCell = (MainCell) cell;
        Player player = (Player) section.players.get(position);
        // The rank icon is used only when the player has a primary rank and the player ranks
        // feature is on; otherwise the default player icon is shown.
        if (player != null) {
          RankTable.Rank rank = player.getPrimaryRank();
          boolean isLeaderIcon =
              rank != null && GameSession2.getInstance().getDefaultValues().featurePlayerRanks;
          mainCell.setImageRes(isLeaderIcon ? rank.getIconRes() : DrawableIds.ic_player_default);
          mainCell.setTitle(player.getName());
          mainCell.setSubtitle(section.resources.formatNumberWithSeparator(player.getPoints()));
        }
        // The second flag is false only on the last player row: with three players, positions 0
        // and 1 pass true and position 2 passes false.
        mainCell.setContentVisible(true, position != section.players.size() - 1);
      }
    },
    FOOTER(false) {
      @Override
      protected void bind(
          ICell cell, Context context, int position, AllianceInvitationsAndApplicationsSection section) {
        MainCell mainCell = (MainCell) cell;
        // Free slots are the limit minus the member count, e.g. a limit of 30 with 25 members
        // formats as 5 and 30.
        mainCell.setSubtitleMulti(section.resources.getFormattedStringFromContext(context,
            StringIds.alliance_free_slots,
            alliancePlayerLimit - section.memberCount, alliancePlayerLimit));
        mainCell.setContentVisible(false, false);
      }
    };

    private final boolean mIsClickable;

    CellType(boolean isClickable) {
      this.mIsClickable = isClickable;
    }

    protected abstract void bind(
        ICell cell,
        Context context,
        int position,
        AllianceInvitationsAndApplicationsSection section);
  }

  public static AllianceInvitationsAndApplicationsSection create(Players players,
      ResultCallback resultCallback, int memberCount, int rowHeight) {
    // Returns null rather than an empty section, so callers must handle a missing section when
    // there are no players.
    if (players == null || players.size() == 0) {
      return null;
    }

    return new AllianceInvitationsAndApplicationsSection(players, resultCallback, memberCount,
        rowHeight);
  }

  private AllianceInvitationsAndApplicationsSection(Players players, ResultCallback resultCallback, int memberCount,
      int rowHeight) {
    this.players = players;
    this.memberCount = memberCount;
    this.rowHeight = rowHeight;
    addCellTypes();
    // Every click goes through selectPlayer, which ignores the footer position and reports ids
    // only for player rows.
    setSelectionListener(position -> selectPlayer(resultCallback, position));
  }

  private void addCellTypes() {
    for (int i = 0; i < players.size(); i++) {
      cellTypes.add(CellType.PLAYER);
    }
    if (alliancePlayerLimit > 0) {
      cellTypes.add(CellType.FOOTER);
    }
  }

  private void selectPlayer(ResultCallback resultCallback, int position) {
    if (cellTypes.get(position) == CellType.PLAYER) {
      resultCallback.onResult(((Player) players.get(position)).getId());
    }
  }

  @Override
  public Object getItem(int position) {
    switch (cellTypes.get(position)) {
      case PLAYER:
        return players.get(position);
      case FOOTER:
        // The footer's item is the member count, the only value that changes its text besides the
        // fixed limit.
        return memberCount;
      default:
        throw new DumbDeveloperException("You have to add comparable item for cell position " +
            position);
    }
  }

  @Override
  public void bindCell(ICell cell, int position, Context context) {
    cellTypes.get(position).bind(cell, context, position, this);
  }

  @Override
  protected int headerResId() {
    return rowHeight;
  }

  @Override
  public int itemCount2() {
    return cellTypes.size();
  }

  @Override
  public Class cellClass(int position) {
    return MainCell.class;
  }

  @Override
  public String sectionName() {
    return "AllianceInvitationsAndApplicationsSection";
  }

  @Override
  protected boolean isItemSelectable(int position) {
    return cellTypes.get(position) == CellType.PLAYER;
  }
}
