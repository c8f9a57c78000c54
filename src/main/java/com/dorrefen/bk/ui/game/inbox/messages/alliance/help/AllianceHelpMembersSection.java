/*
 * Builds the member list of the alliance help screen: one row per player, then an optional
 * help-points footer and an optional city-abuse notice. The constructor fixes cellTypes once, and
 * item count, header item, binding and click handling all look rows up by position. Player rows
 * come first, so a player row's position is also its index in players. Each CellType binds a
 * MainCell from the section's fields, and only player rows are clickable: a row tap reports the
 * player to onPlayerClick, and the help button reports it to onMemberAction.
 */
package com.dorrefen.bk.ui.game.inbox.messages.alliance.help;

import android.content.Context;

import app.callback2.Action;
import app.callback2.ResultCallback;

import app.errors.DateFormatter;

import app.section.Section;

import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.AllianceHelpPlayer;
import com.dorrefen.bk.model.AllianceHelpSorting;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.ui.viewholder.cells.BaseCell;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.util.game.AlliancePermission;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.ArrayList;
import java.util.List;

public class AllianceHelpMembersSection extends Section {
    /**
     * Shared ResourceManager, used only for string lookup in the bind methods.
     */
    public ResourceManager presenter = ResourceManager.getInstance();
    private final Players players;
    private final BkDeviceDate cityAbuseDate;
    private final boolean canHelp;
    private final int currentPlayerId;
    private final ResultCallback onMemberAction;
    private final int helpPoints;
    /**
     * Fixed from the sorting at construction; when true, player subtitles show help progress text
     * instead of end dates.
     */
    private final boolean sortedByPoints;

    /**
     * Holds one CellType per row; player rows occupy the first players.size() positions.
     */
    private final List cellTypes = new ArrayList<>();

    AllianceHelpMembersSection(Players players, BkDeviceDate cityAbuseDate, boolean canHelp,
            int helpPoints, int currentPlayerId, AllianceHelpSorting.Sorting sorting,
            ResultCallback onMemberAction,
            ResultCallback onPlayerClick) {
        this.players = players;
        this.cityAbuseDate = cityAbuseDate;
        this.canHelp = canHelp;
        this.helpPoints = helpPoints;
        this.currentPlayerId = currentPlayerId;
        sortedByPoints = sorting == AllianceHelpSorting.Sorting.HELP_POINTS;
        this.onMemberAction = onMemberAction;
        // Row taps go to notifyIfClickable, so only player rows reach onPlayerClick.
        setSelectionListener(position -> this.notifyIfClickable(onPlayerClick, position));
        buildCells();
    }

    /**
     * The footer is added when the viewer can't help, unless the only player listed is the viewer.
     * Example: canHelp false with three players gives PLAYER three times, then FOOTER; with only
     * the viewer listed, no footer is added. While the abuse window is closed, a CITY_ABUSE_INFO
     * row is appended and selected. With no players, neither extra row is added.
     */
    private void buildCells() {
        for (int i = 0; i < players.size(); i++) {
            cellTypes.add(CellType.PLAYER);
        }
        if (!canHelp && !players.isEmpty()
                && (players.size() > 1 || ((AllianceHelpPlayer) players.get(0)).getId() != currentPlayerId)) {
            cellTypes.add(CellType.FOOTER);
        }
        if (!isAbuseWindowOpen() && !players.isEmpty()) {
            cellTypes.add(CellType.CITY_ABUSE_INFO);
            selectItem(cellTypes.size() - 1);
        }
    }

    /**
     * Footer and notice rows are ignored; for player rows the position is also the player index.
     */
    private void notifyIfClickable(ResultCallback onPlayerClick, int position) {
        CellType cellType = (CellType) cellTypes.get(position);
        if (cellType.isClickable()) {
            onPlayerClick.onResult(findPlayer(position));
        }
    }

    /**
     * The footer reports helpPoints as its item; the default branch throws for any cell type that
     * has no case here.
     */
    @Override
    public Object getItem(int position) {
        // CITY_ABUSE_INFO has no header, like player rows.
        switch ((CellType) cellTypes.get(position)) {
            case FOOTER:
                return helpPoints;
            case PLAYER:
            case CITY_ABUSE_INFO:
                return NO_HEADER;
            default:
                throw new DumbDeveloperException("You have to add comparable item for cell position " + position);
        }
    }

    private AllianceHelpPlayer findPlayer(int position) {
        return (AllianceHelpPlayer) players.get(position);
    }

    /**
     * True when no abuse date is set or the current device time is past it; while it is false,
     * player rows are disabled and the notice row is added.
     */
    private boolean isAbuseWindowOpen() {
        return cityAbuseDate == null || BkDeviceDate.now().after(cityAbuseDate);
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        CellType type = (CellType) cellTypes.get(position);
        type.bind(cell, position, context, this);
    }

    @Override
    public int itemCount2() {
        return cellTypes.size();
    }

    @Override
    public Class cellClass(int i) {
        // Every row type binds a MainCell.
        return MainCell.class;
    }

    @Override
    public String sectionName() {
        return "AllianceHelpMembersSection";
    }

    /**
     * Each constant binds its row's MainCell; the constructor flag decides whether a row tap is
     * forwarded.
     */
    private enum CellType {
        PLAYER(true) {
            @Override
            protected void bind(ICell cell, int position, Context context, AllianceHelpMembersSection section) {
                MainCell mainCell = (MainCell) cell;
                AllianceHelpPlayer player = section.findPlayer(position);
                int permissionRes = AlliancePermission.getLabelIdForPermissions(player.getAlliancePermission());
                mainCell.setImageRes(permissionRes);
                mainCell.setTitle(player.getName(), player.getId() == section.currentPlayerId ? ICell.TextType.VALID : null);

                // Help states 1, 2 and 3 all show already_helped and skip the sorting-dependent
                // subtitle.
                if (player.getHelpState() == 2 || player.getHelpState() == 1 || player.getHelpState() == 3) {
                    mainCell.setSubtitleRes2(context, StringIds.already_helped);
                } else {
                    if (section.sortedByPoints) {
                        mainCell.setSubtitle(player.getHelpProgressText());
                    } else {
                        final BkDeviceDate endDate = player.getEndDate();
                        // A missing end date or one with a non-positive time counts as no end
                        // date.
                        if (endDate == null || !(endDate.getTime() > 0)) {
                            mainCell.setSubtitleRes2(context, StringIds.no_help_end_date);
                        } else {
                            // Without a context the date part is empty, so the text ends in " - ".
                            // Rows that show an end date are also marked selected.
                            String format = context != null ? DateFormatter.format(context, endDate) : "";
                            String text = endDate.formatRemaining() + " - " + format;
                            mainCell.setSubtitle(text);
                            section.selectItem(position);
                        }
                    }
                }

                // The help button appears only for other players, when the viewer can help and the
                // player's help state is 0; its action passes the player to onMemberAction.
                if (player.getId() != section.currentPlayerId && section.canHelp && player.getHelpState() == 0) {
                    Action action = () -> requestHelp(section, player);
                    String text = section.presenter.getStringFromContext(context, StringIds.help);
                    mainCell.setImageButton(DrawableIds.help_button, text, action);
                }

                mainCell.setEnabled(section.isAbuseWindowOpen());

                // The divider is dropped on the last row and on the row above the footer. Example:
                // with three players and a footer, row 1 passes (true, true) and row 2 passes
                // (true, false).
                boolean isNotLast = position < section.cellTypes.size() - 1;
                boolean hasDivider = isNotLast && section.cellTypes.get(position + 1) != CellType.FOOTER;
                ((BaseCell) cell).setContentVisible(isNotLast, hasDivider);
            }

            private static void requestHelp(AllianceHelpMembersSection section, AllianceHelpPlayer player) {
                section.onMemberAction.onResult(player);
            }
        },
        FOOTER(false) {
            @Override
            protected void bind(ICell cell, int position, Context context, AllianceHelpMembersSection section) {
                final MainCell mainCell = (MainCell) cell;
                // Fills help_points_footer with the raw helpPoints count.
                mainCell.setSubtitleMulti(section.presenter.getFormattedStringFromContext(context,
                        StringIds.help_points_footer, section.helpPoints));
                mainCell.setContentVisible(false, false);
            }
        },
        CITY_ABUSE_INFO(false) {
            @Override
            protected void bind(ICell cell, int position, Context context, AllianceHelpMembersSection section) {
                final MainCell mainCell = (MainCell) cell;
                // Skipped without a context or date; otherwise the text shows the time remaining
                // until the abuse date.
                if (context != null && section.cityAbuseDate != null) {
                    mainCell.setSubtitleMulti(section.presenter.getFormattedStringFromContext(context,
                            StringIds.city_abuse_info,
                            section.cityAbuseDate.formatRemaining()));
                }
            }
        };

        /**
         * Set per constant, and true only for PLAYER.
         */
        private final boolean mIsClickable;

        CellType(boolean isClickable) {
            mIsClickable = isClickable;
        }

        protected abstract void bind(ICell cell, int position, Context context, AllianceHelpMembersSection section);

        protected boolean isClickable() {
            return mIsClickable;
        }
    }
}
