/*
 * Lists a player's running building upgrades, one row per upgrade, plus a footer with the
 * completion date of the last upgrade when it has one. Instances come only from create, which
 * returns null for a null or empty list, so the constructor can always read the last element. Each
 * upgrade row shows the building's name and icon with either the remaining time or a finished
 * text; when a listener is set and time remains, it adds a speed-up or cancel button that reports
 * the upgrade to the listener. The header text depends on a session feature flag.
 */
package com.dorrefen.bk.ui.main.playerbuilding;

import android.content.Context;

import app.callback2.Action;
import app.callback2.ResultCallback;

import app.errors.BooleanUtils;
import app.errors.DateFormatter;
import app.section.Section;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.PlayerBuildingUpgrade;
import com.dorrefen.bk.model.PlayerBuildingUpgradeList;
import com.dorrefen.bk.model.server.GlobalBuilding;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.LinkedList;
import java.util.List;

import time.DurationFormatter;

/**
 * Public, or global, building upgrades that are currently running for a specific player any habitat
 * are displayed with this.
 */
public final class RunningPlayerBuildingUpgradesSection extends Section {

    private final List<CellType> cellTypes = new LinkedList<>();
    private final PlayerBuildingUpgradeList upgrades;
    /**
     * The localizer is fetched once at construction and shared by every row binding.
     */
    private final ResourceManager localizer = ResourceManager.getInstance();
    private final ResultCallback<PlayerBuildingUpgrade> listener;
    private final BkDeviceDate footerDate;

    private RunningPlayerBuildingUpgradesSection(PlayerBuildingUpgradeList upgrades, ResultCallback<PlayerBuildingUpgrade> listener) {
        this.upgrades = upgrades;
        this.listener = listener;
        // The footer date is taken from the last upgrade in list order, which relies on create
        // having rejected an empty list.
        footerDate = upgrades.getUpgrade(upgrades.size() - 1).getCompletionDate();

        updateCellTypes();
    }

    private void updateCellTypes() {
        cellTypes.clear();
        for (int i = 0; i < upgrades.size(); i++) {
            cellTypes.add(CellType.UPGRADE);
        }
        // The footer row exists only when that date is non-null, so three upgrades with a date
        // give four rows and without one give three.
        if (footerDate != null) {
            cellTypes.add(CellType.FOOTER);
        }
    }

    public static RunningPlayerBuildingUpgradesSection create(PlayerBuildingUpgradeList upgrades, ResultCallback<PlayerBuildingUpgrade> listener) {
        if (upgrades != null && !upgrades.isEmpty()) {
            return new RunningPlayerBuildingUpgradesSection(upgrades, listener);
        } else {
            return null;
        }
    }

    @Override
    public Object getItem(int row) {
        final CellType cellType = cellTypes.get(row);
        switch (cellType) {
            case UPGRADE:
                // Upgrade rows expose NO_HEADER as their item; the footer exposes its completion
                // date.
                return NO_HEADER;
            case FOOTER:
                return footerDate;
        }
        throw new DumbDeveloperException("You have to add comparable item for cell position " + row);
    }

    @Override
    protected int headerResId() {
        // The session's feature flag picks between the global and the plain upgrades header text.
        return GameSession2.getInstance().getDefaultValues().featureGlobalBuildingUpgradeList
                ? StringIds.global_building_upgrades
                : StringIds.building_upgrades;
    }

    static BkDeviceDate getFooterDate(RunningPlayerBuildingUpgradesSection section) {
        return section.footerDate;
    }

    static ResourceManager getLocalizer(RunningPlayerBuildingUpgradesSection section) {
        return section.localizer;
    }

    static ResultCallback<PlayerBuildingUpgrade> getListener(RunningPlayerBuildingUpgradesSection section) {
        return section.listener;
    }

    static PlayerBuildingUpgradeList getUpgrades(RunningPlayerBuildingUpgradesSection section) {
        return section.upgrades;
    }

    private enum CellType {
        UPGRADE(true) {
            @Override
            protected void bindView(ICell cell, int row, Context context, RunningPlayerBuildingUpgradesSection section) {
                MainCell mainCell = (MainCell) cell;

                PlayerBuildingUpgrade upgrade = RunningPlayerBuildingUpgradesSection.getUpgrades(section).getUpgrade(row);
                GlobalBuilding building = upgrade.getBuilding();

                mainCell.setTitle(building.getName(context));
                mainCell.setImageRes(building.getIconRes());

                BkDeviceDate finish = upgrade.getCompletionDate();
                // A missing completion date becomes -1 and is treated like an elapsed upgrade,
                // showing the finished text.
                long duration = finish == null ? -1 : finish.remainingMillis();

                if (duration <= 0) {
                    mainCell.setSubtitleRes(context, StringIds.upgrade_finished);
                } else {
                    String durationText = DurationFormatter.format(duration);

                    mainCell.setSubtitle(RunningPlayerBuildingUpgradesSection.getLocalizer(section).getStringWithArgs(StringIds.level_and_duration_format, building.getLevel(), durationText));
                }

                // Speed-up is checked first, so when both speed-up and cancel apply only the
                // speed-up button is shown; either button passes this upgrade to the listener.
                final boolean isSolvable = upgrade.canSpeedUp(RunningPlayerBuildingUpgradesSection.getUpgrades(section)) || upgrade.canCancel();

                // No button is added when there is no listener or the upgrade has no time left.
                if (RunningPlayerBuildingUpgradesSection.getListener(section) != null && duration > 0) {
                    final Action clickListener = isSolvable ? () -> notifyUpgradeClicked(section, upgrade) : null;
                    if (upgrade.canSpeedUp(RunningPlayerBuildingUpgradesSection.getUpgrades(section))) {
                        String hint = RunningPlayerBuildingUpgradesSection.getLocalizer(section).getStringFromContext(context, StringIds.speed_up_upgrade);
                        mainCell.setImageButton(DrawableIds.ic_speed_up, hint, clickListener);
                    } else if (upgrade.canCancel()) {
                        String hint = RunningPlayerBuildingUpgradesSection.getLocalizer(section).getStringFromContext(context, StringIds.cancel_upgrade);
                        mainCell.setImageButton(DrawableIds.ic_cancel, hint, clickListener);
                    }
                }

                // Every bind of an upgrade row marks that row as selected in the section.
                section.selectItem(row);

                // The second flag is false only for the last upgrade row: with three upgrades and
                // a footer the count is 4, and row 2 gives 3 < 3, false; without a footer the
                // count is 3 and row 2 gives 2 < 2, also false.
                mainCell.setContentVisible(true, row + BooleanUtils.toInt(RunningPlayerBuildingUpgradesSection.getFooterDate(section) != null) < section.itemCount2() - 1);
            }

            private void notifyUpgradeClicked(RunningPlayerBuildingUpgradesSection section, PlayerBuildingUpgrade upgrade) {
                RunningPlayerBuildingUpgradesSection.getListener(section).onResult(upgrade);
            }
        },

        FOOTER {
            @Override
            protected void bindView(ICell cell, int row, Context context, RunningPlayerBuildingUpgradesSection section) {
                MainCell mainCell = (MainCell) cell;
                // With no date or no context the footer cell is left unbound.
                if (RunningPlayerBuildingUpgradesSection.getFooterDate(section) != null && context != null) {
                    String dateText = DateFormatter.format(context, RunningPlayerBuildingUpgradesSection.getFooterDate(section));
                    mainCell.setSubtitleMulti(RunningPlayerBuildingUpgradesSection.getLocalizer(section).getFormattedStringFromContext(context, StringIds.completion_date_format, dateText));
                    mainCell.setContentVisible(false, false);
                }
            }
        };

        /**
         * True for UPGRADE rows and false for the footer, which is what isItemSelectable reports
         * per row.
         */
        private final boolean mIsClickable;

        CellType() {
            this(false);
        }

        CellType(boolean isClickable) {
            mIsClickable = isClickable;
        }

        protected abstract void bindView(ICell cell, int row, Context context, RunningPlayerBuildingUpgradesSection section);

        protected Class getCellClass() {
            return MainCell.class;
        }

        protected boolean isClickable() {
            return mIsClickable;
        }
    }

    @Override
    public void bindCell(ICell cell, int row, Context context) {
        final CellType cellType = cellTypes.get(row);
        cellType.bindView(cell, row, context, this);
    }

    @Override
    public int itemCount2() {
        return cellTypes.size();
    }

    @Override
    public Class cellClass(int row) {
        return cellTypes.get(row).getCellClass();
    }

    @Override
    public String sectionName() {
        return "PlayerBuildingUpgradesSection";
    }

    @Override
    protected boolean isItemSelectable(int position) {
        // Only upgrade rows are selectable; the footer row never is.
        return cellTypes.get(position).isClickable();
    }
}
