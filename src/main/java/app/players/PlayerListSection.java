/*
 * Callers get a section only through create, which drops null or empty lists; the constructor
 * sorts the players once and keeps that sorted list. Row lookups, binding, taps and check boxes
 * all index into this one list, so a row number means the same player in every callback. The
 * header menu is built only when a sort order and a change callback are both present, and it
 * pre-checks the item of the current order.
 */
package app.players;

import android.content.Context;
import android.view.MenuItem;

import app.callback2.FormattedText;
import app.callback2.ResultCallback;
import app.section.Section;
import app.section.SelectionCallback;
import app.support.MenuResources;
import app.support.StringIds;
import app.ui.base.MenuConfig;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.PlayerInfo;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.Set;

/**
 * One row per player of a player list, in the given sort order: the name (the own player's
 * highlighted) and the points. A tap hands the player to onTapItem. A selectable list gives each
 * row a check box, ticked when isSelected(id), that reports (checked, player) to onSelectionChanged.
 * In an alliance the header offers the sort menu, whose chosen item id goes to onChange.
 */
public class PlayerListSection extends Section {

    private final ResourceManager game = ResourceManager.getInstance();
    private final int ownPlayerId;
    private final boolean isInAlliance;
    private final SelectionCallback onChange;
    private final Players.Sorting sorting;
    private final Players players;
    private final boolean selectable;
    private final FormattedText<Boolean, Player> onSelectionChanged;
    private final Set selectedIds;

    protected PlayerListSection(int ownPlayerId, boolean isInAlliance, SelectionCallback onChange,
                                Players.Sorting sorting, Players players, ResultCallback<Player> onTapItem,
                                boolean selectable, FormattedText<Boolean, Player> onSelectionChanged, Set selectedIds) {
        this.ownPlayerId = ownPlayerId;
        this.isInAlliance = isInAlliance;
        this.onChange = onChange;
        this.sorting = sorting;
        // getItem, itemCount2, bindCell and the tap listener all read this field, so index n is
        // the n-th player in sort order everywhere.
        this.players = sorting != null ? players.sorted(sorting) : players;
        this.selectable = selectable;
        this.onSelectionChanged = onSelectionChanged;
        this.selectedIds = selectedIds;
        if (onTapItem != null) {
            // Reads this.players, not the players parameter, so a tapped index is looked up in the
            // same sorted list the rows were bound from.
            setSelectionListener(index -> onTapItem.accept((Player) this.players.get(index)));
        }
    }

    public static PlayerListSection create(int ownPlayerId, boolean isInAlliance, SelectionCallback onChange,
                                           Players.Sorting sorting, Players players, ResultCallback<Player> onTapItem,
                                           boolean selectable, FormattedText<Boolean, Player> onSelectionChanged, Set selectedIds) {
        // Null or zero players give no section at all, so callers must handle a null result.
        return players != null && players.size() > 0
                ? new PlayerListSection(ownPlayerId, isInAlliance, onChange, sorting, players, onTapItem,
                        selectable, onSelectionChanged, selectedIds)
                : null;
    }

    @Override
    public String sectionName() {
        return "PlayerListSection";
    }

    @Override
    public Object getItem(int index) {
        return players.get(index);
    }

    @Override
    public int itemCount2() {
        return players.size();
    }

    @Override
    public Class cellClass(int index) {
        // Every row is a MainCell; bindCell relies on this for its cast.
        return MainCell.class;
    }

    /**
     * Whether the player's row is ticked; the ids handed in as selected.
     */
    protected boolean isSelected(int playerId) {
        // The raw set is queried with the boxed int id, so it has to hold Integer ids to match; a
        // null set means no row is ticked.
        return selectedIds != null && selectedIds.contains(playerId);
    }

    @Override
    public void bindCell(ICell cell, int index, Context context) {
        final MainCell mainCell = (MainCell) cell;
        final PlayerInfo player = players.get(index);
        // The own player is recognised by id alone and gets the VALID title style.
        if (player.getId() == ownPlayerId) {
            mainCell.setTitle(player.getName(), ICell.TextType.VALID);
        } else {
            mainCell.setTitle(player.getName());
        }
        mainCell.setSubtitle(game.getFormattedStringFromContext(context, StringIds.member_points_format,
                game.formatNumber(player.getPoints())));
        if (selectable) {
            // The null check runs on each toggle, not at bind time; checked arrives untyped and is
            // cast to Boolean.
            mainCell.setCheckBox(isSelected(player.getId()), checked -> {
                if (onSelectionChanged != null) {
                    onSelectionChanged.accept((Boolean) checked, (Player) player);
                }
            });
        }
    }

    @Override
    protected MenuConfig headerCell() {
        // All three must hold: no sort menu outside an alliance, without a change callback, or
        // when no sorting was given, which the findItem call below also needs.
        if (isInAlliance && onChange != null && sorting != null) {
            return new MenuConfig(MenuResources.menu_sorting, this::onMenuItemSelected,
                    menu -> menu.findItem(sorting.menuResource).setChecked(true));
        }
        return null;
    }

    private boolean onMenuItemSelected(MenuItem item) {
        // Returning true marks the menu item as handled.
        onChange.onSelected(item.getItemId());
        return true;
    }
}
