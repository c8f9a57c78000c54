/*
 * One list section of reservation candidates: each row is a MainCell with a member's permission
 * icon, name, and either a reservation count against the limit or points, which a disable reason
 * can replace. Tapping a row passes the member to the info callback, while ticking its checkbox
 * records it as selected and passes it to the selection callback. An optional header menu reports
 * the chosen sort item id to the sort listener. All lists, maps and the sorting come from the
 * caller through create.
 */
package com.dorrefen.bk.ui.game.castle.map.castle.reservation;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import app.ui.base.MenuConfig;

import app.callback2.ResultCallback;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.util.AlliancePermission;

import java.util.Map;

import app.support.MenuResources;
import app.support.StringIds;

import app.section.Section;
import app.section.SelectionCallback;

import game.text.TextFormats;

public final class AssignReservationMembersSection extends Section {

    /**
     * Source of localized strings and number formatting for the subtitles.
     */
    private final ResourceManager game = ResourceManager.getInstance();
    private final int headerResource;
    private final SelectionCallback sortListener;
    private final Players members;

    private final boolean showSortMenu;

    private final ResultCallback selectionCallback;
    /**
     * The row with this id gets the VALID text type on its title.
     */
    private final int ownerPlayerId;
    private final Map< Player, AssignReservationMembersPresenter.DisableType > disableReasons;
    private final Map< Player, Integer > reservationCounts;
    private final Players.Sorting sorting;
    private final int reservationLimit;
    /**
     * Not final, because selectPlayer updates it when a checkbox is ticked.
     */
    private Player selectedPlayer;

    private AssignReservationMembersSection(
            int ownerPlayerId,
            int sectionHeader,
            SelectionCallback sortListener,
            Players.Sorting sorting,
            boolean showSortMenu,
            Players members,
            final Map< Player, AssignReservationMembersPresenter.DisableType > disableReasons,
            Map< Player, Integer > reservationCounts,
            Player selectedPlayer,
            int reservationLimit,
            ResultCallback selectionCallback,
            ResultCallback infoCallback) {
        this.ownerPlayerId = ownerPlayerId;
        this.headerResource = sectionHeader;
        this.sortListener = sortListener;
        this.sorting = sorting;
        this.showSortMenu = showSortMenu;
        this.members = members;
        this.disableReasons = disableReasons;
        this.reservationCounts = reservationCounts;
        this.selectedPlayer = selectedPlayer;
        this.reservationLimit = reservationLimit;
        this.selectionCallback = selectionCallback;
        // A row tap goes to infoCallback, separately from the checkbox, which goes to
        // selectionCallback.
        setSelectionListener(index -> bindMember(infoCallback, index));
    }

    public static AssignReservationMembersSection create(
            int ownerPlayerId, int sectionHeader,
            SelectionCallback sortListener,
            Players.Sorting sorting,
            boolean showSortMenu,
            Players members, final Map< Player, AssignReservationMembersPresenter.DisableType > disableReasons,
            Map< Player, Integer > reservationCounts, Player selectedPlayer, int reservationLimit,
            ResultCallback selectionCallback,
            ResultCallback infoCallback) {
        // An empty list yields null rather than an empty section.
        if (members.size() > 0) {
            return new AssignReservationMembersSection(ownerPlayerId, sectionHeader, sortListener,
                    sorting, showSortMenu, members, disableReasons, reservationCounts, selectedPlayer,
                    reservationLimit, selectionCallback, infoCallback);
        }
        return null;
    }

    @Override
    public Object getItem(int section) {
        return NO_HEADER;
    }

    @Override
    public String sectionName() {
        return "AssignReservationMembersSection";
    }

    @Override
    protected int headerResId() {
        return headerResource;
    }

    @Override
    public int itemCount2() {
        return members.size();
    }

    @Override
    public Class cellClass(int index) {
        return MainCell.class;
    }

    private void selectPlayer(Player player) {
        selectedPlayer = player;
        selectionCallback.accept(player);
    }

    @Override
    public void bindCell(ICell cell, int index, Context context) {
        final MainCell mainCell = (MainCell) cell;
        final Player player = (Player) members.get(index);
        mainCell.setImageRes(AlliancePermission.getPermissionIcon(player.getAlliancePermission()));
        if (ownerPlayerId == player.getId()) {
            mainCell.setTitle(player.getName(), ICell.TextType.VALID);
        } else {
            mainCell.setTitle(player.getName());
        }
        boolean isDisabled = disableReasons.containsKey(player);

        String subtitle;
        // Example in RESERVATIONS sorting: 2 counted reservations and a limit of 5 give the pair
        // formatted from 2 and 5.
        if(sorting == Players.Sorting.RESERVATIONS) {
            subtitle  = TextFormats.formatPair(reservationCounts.get(player), reservationLimit);
        } else {
            subtitle = game.getFormattedStringFromContext(context, StringIds.member_points_format, game.formatNumber(player.getPoints()));
        }

        // Outside RESERVATIONS sorting any disable reason replaces the subtitle; under it only
        // ALREADY_RESERVED does, so a LIMIT_REACHED row keeps its count, such as 5 against 5.
        if((isDisabled && sorting != Players.Sorting.RESERVATIONS) || (sorting == Players.Sorting.RESERVATIONS
                && disableReasons.get(player) == AssignReservationMembersPresenter.DisableType.ALREADY_RESERVED)) {
            subtitle = game.getStringFromContext(context, disableReasons.get(player).getMessageResource());
        }
        // Disabled rows also get a checkbox that cannot be used.
        mainCell.setEnabled(!isDisabled);
        mainCell.setSubtitle(subtitle);
        // A row is checked only when its player matches the selected player, which both sections
        // receive.
        final boolean isSelected = selectedPlayer != null && selectedPlayer.isSamePlayer(player);
        mainCell.setCheckBox(isSelected, !isDisabled, checked -> selectPlayer(player));
        // The first flag is false only for the last row, for example index 3 of 4 members.
        mainCell.setContentVisible(index < itemCount2() - 1, true);
    }

    @Override
    protected MenuConfig headerCell() {

        // Without this flag the header has no menu; the fragment sets it on at most one of its two
        // sections.
        if (showSortMenu) {
            return new MenuConfig(MenuResources.menu_sorting, this::onMenuItemSelected, menu -> checkSortMenuItem(menu));
        }
        return null;
    }

    private boolean onMenuItemSelected(MenuItem item) {
        // Consumes every item; the listener maps the id to a sorting.
        sortListener.onSelected(item.getItemId());
        return true;
    }

    private void checkSortMenuItem(Menu menu) {
        // Checks the item whose id is the current sorting's menuResource.
        menu.findItem(sorting.menuResource).setChecked(true);
    }

    /**
     * Used by the row selection listener to pass the member at the tapped index.
     */
    private void bindMember(ResultCallback listener, int index) {
        listener.accept((Player) members.get(index));
    }
}
