/*
 * Displays a habitat, its current owner, that owner's alliance and, when a transit is given, its
 * arrival time as rows 0 to 3 of a list section. Taps on the first three rows go through
 * dispatchItemClick to the caller's callbacks. isItemSelectable applies the same conditions, so
 * the owner row is only active when the owner's habitats can be shown, and the alliance row only
 * when the owner is in an alliance. A header menu offers showing the habitat and toggling a mark
 * on it. The mark's check state is updated from the result that checkAction delivers, through the
 * menu item that applyMenu stored.
 */
package com.dorrefen.bk.ui.game.castle.units;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import app.ui.base.MenuConfig;

import app.callback2.FormattedText;
import app.callback2.ResultCallback;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.ui.viewholder.cells.BaseCell;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.common.model.BkDeviceDate;

import app.errors.BooleanUtils;
import app.errors.DateFormatter;

import app.support.DrawableIds;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;

import app.section.Section;

class TroopMovementPlayerInfoSection extends Section {
    private final boolean checked;
    private final PublicHabitat habitat;
    private final int headerResId;
    private final ResultCallback habitatCallback;
    private final FormattedText checkAction;
    /**
     * This stays null until applyMenu runs; setMenuChecked checks it so that a late result from
     * checkAction does not fail.
     */
    private MenuItem menuItem;
    private final Player2 player;
    /**
     * Read once from the habitat in the constructor; every row and click handler uses this
     * captured owner.
     */
    private final Player currentPlayer;
    private final ResourceManager resourceManager = ResourceManager.getInstance();
    private final Transit transit;

    /**
     * Two habitat callbacks are kept apart: habitatClick handles taps on row 0, and
     * habitatCallback handles the header's show-habitat item. publicHabitat must not be null,
     * since its current player is read here.
     */
    TroopMovementPlayerInfoSection(Transit transit, Player2 player, PublicHabitat publicHabitat, int headerResId, boolean checked, ResultCallback habitatCallback, ResultCallback habitatClick, FormattedText checkAction, ResultCallback allianceClick, ResultCallback playerClick) {
        this.transit = transit;
        this.player = player;
        this.habitat = publicHabitat;
        this.currentPlayer = publicHabitat.getCurrentPlayer();
        this.headerResId = headerResId;
        this.checked = checked;
        this.habitatCallback = habitatCallback;
        this.checkAction = checkAction;
        // The selection listener captures the three click callbacks instead of storing them as
        // fields.
        setSelectionListener(position -> dispatchItemClick(habitatClick, playerClick, allianceClick, position));
    }

    private boolean onMenuItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == MenuIds.showHabitat) {
            this.habitatCallback.onResult(this.habitat);
            return true;
        } else if (id == MenuIds.markHabitat) {
            // checkAction receives a callback along with the habitat, and the Boolean it returns
            // later sets the check mark through setMenuChecked.
            this.checkAction.accept((ResultCallback) value -> setMenuChecked((Boolean) value), this.habitat);
            return true;
        } else {
            // Any other item id is also reported as handled.
            return true;
        }
    }

    private void applyMenu(Menu menu) {
        // The marking item is kept so that setMenuChecked can reach it after the menu is built.
        menuItem = menu.findItem(MenuIds.markHabitat);
        MenuItem showMenuItem = menu.findItem(MenuIds.showHabitat);

        menuItem.setChecked(this.checked)
                .setTitle(StringIds.markHabitat);

        // The show item takes its title from the habitat's public type resources.
        showMenuItem.setTitle(habitat.getType().publicType.res.getTitleId())
                .setVisible(true);
    }

    /**
     * Row 0 always reports the habitat. Row 1 reports the owner's id only if canShowHabitats is
     * true, and row 2 reports the alliance id only if the owner is in an alliance. Taps on row 3
     * or any other row do nothing.
     */
    private void dispatchItemClick(ResultCallback habitatCallback, ResultCallback onPlayerClick, ResultCallback onAllianceClick, int position) {
        switch (position) {
            case 0:
                habitatCallback.onResult(this.habitat);
                return;
            case 1:
                if (!this.currentPlayer.canShowHabitats()) {
                    return;
                }
                onPlayerClick.onResult(this.currentPlayer.getId());
                return;
            case 2:
                if (!this.currentPlayer.isInAlliance()) {
                    return;
                }
                onAllianceClick.onResult(this.currentPlayer.getAlliance().getId());
                return;
            default:
                return;
        }
    }

    private void setMenuChecked(boolean checked) {
        if (this.menuItem != null) {
            this.menuItem.setChecked(checked);
        }
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        switch (position) {
            case 0:
                MainCell mainCell = (MainCell) cell;
                mainCell.setImageRes(habitat.getPublicType().res.iconRes());
                mainCell.setTitle(habitat.getDisplayName());
                mainCell.setSubtitle(resourceManager.getFormattedStringFromContext(context, StringIds.pointsFormat, new Object[]{Integer.valueOf(habitat.getPoints())}));
                break;
            case 1:
                MainCell mainCell2 = (MainCell) cell;
                mainCell2.setImageRes(DrawableIds.player);
                mainCell2.setTitle(currentPlayer.getDisplayName(context));
                mainCell2.setSubtitle(resourceManager.getFormattedStringFromContext(context, StringIds.pointsFormat, new Object[]{Integer.valueOf(currentPlayer.getPoints())}));
                break;
            case 2:
                MainCell playerCell = (MainCell) cell;
                Alliance alliance = this.currentPlayer.getAlliance();
                playerCell.setImageRes(DrawableIds.alliance);
                // A null alliance name is shown as the no-alliance string, but the points and
                // diplomacy icon are still read from the same alliance object.
                playerCell.setTitle(alliance.getName() == null ? resourceManager.getStringFromContext(context, StringIds.noAlliance) :
                        alliance.getName());
                playerCell.setSubtitle(resourceManager.getFormattedStringFromContext(context, StringIds.pointsFormat, new Object[]{Integer.valueOf(alliance.getPoints())}));
                playerCell.setRightImage(player.getDiplomacyIcon(this.currentPlayer.getAlliance().getId(), this.currentPlayer.getId()));
                break;
            case 3:
                // Row 3 is only bound when a transit exists. If the arrival time is null, the cell
                // is left unchanged and selectItem is not called.
                if (transit != null) {
                    MainCell mainCell3 = (MainCell) cell;
                    BkDeviceDate arrivalDate = this.transit.getArrivalTime();
                    if (arrivalDate != null) {
                        // A remaining time of zero or less shows the arrived text instead of a
                        // formatted date.
                        if (arrivalDate.getRemainingSeconds() <= 0) {
                            mainCell3.setSubtitleMulti(this.resourceManager.getStringFromContext(context, StringIds.arrived));
                        } else {
                            mainCell3.setSubtitleMulti(DateFormatter.format(context, arrivalDate));
                        }
                        selectItem(position);
                    }
                }
                break;
            default:
                // Any position outside 0 to 3 is a programming error and throws.
                throw new DumbDeveloperException("No item view type for " + position);
        }

        // The first flag is false only on the last row: row 3 with a transit, row 2 without one.
        // The second flag is false only on the alliance row.
        if (cell instanceof BaseCell) {
            ((BaseCell) cell).setContentVisible(position < itemCount2() - 1, position != 2);
        }
    }

    @Override
    public Object getItem(int position) {
        switch (position) {
            case 0:
                return this.habitat;
            case 1:
                return this.currentPlayer;
            case 2:
                return this.currentPlayer.getAlliance();
            case 3:
                // Without a transit this returns null, but itemCount2 then ends at row 2, so row 3
                // is never requested.
                return transit;
            default:
                throw new DumbDeveloperException("You have to add comparable item for cell position " + position);
        }
    }

    @Override
    protected boolean isItemSelectable(int position) {
        // Row 0 is always selectable and row 3 never is, which matches the cases dispatchItemClick
        // acts on.
        return (position == 1 && this.currentPlayer.canShowHabitats()) || ((position == 2 && this.currentPlayer.isInAlliance()) || position == 0);
    }

    @Override
    protected int headerResId() {
        return this.headerResId;
    }

    @Override
    public int itemCount2() {
        // the arrival row is only shown when a transit is present
        return BooleanUtils.toInt(transit != null) + 3;
    }

    @Override
    public String sectionName() {
        return "TroopMovementPlayerInfoSection";
    }

    @Override
    public Class cellClass(int position) {
        return MainCell.class;
    }

    @Override
    protected MenuConfig headerCell() {
        // The header menu uses onMenuItemSelected for clicks and applyMenu to set up the items
        // once the menu exists.
        return new MenuConfig(MenuResources.troopMovementPlayerInfo, item -> onMenuItemSelected(item), value -> applyMenu(value));
    }
}
