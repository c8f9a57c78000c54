/*
 * Builds the list for choosing which habitat to expand from: an optional sapphire checkbox row, an
 * optional "no candidates" row, and one row per candidate habitat. The constructor splits the
 * candidates once into all, player-owned, and player-owned-with-speedup lists. rebuildCells then
 * lays out an ordered list of CellType values, and every bind, item, selection and count call
 * indexes that list by position. Filter type 1, 2 or 3 picks which list supplies the habitat rows,
 * and the header filter menu reports a new choice through filterListener.
 */
package com.dorrefen.bk.ui.game.castle.building.section;

import app.callback2.FormattedText;
import app.callback2.ResultCallback;
import com.dorrefen.bk.model.GameSession2;

import android.content.Context;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;

import app.ui.base.MenuConfig;

import app.section.Section;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.HabitatUpgrade;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.util.collections.ArrayUtils;

import app.support.DrawableIds;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;

import game.text.StringUtils;


import app.errors.BooleanUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Section with a list of habitat candidates for habitat expansion
 */

public class HabitatExpansionCandidatesSection extends Section {

    /**
     * Independent copy of the constructor's list, so later changes to the caller's list do not
     * reach this section.
     */
    private final List<PublicHabitat> allCandidates;
    /**
     * Candidates owned by the player; used as the rows for filter type 2.
     */
    private final List<PublicHabitat> eligibleHabitats;
    /**
     * Owned candidates whose upgrade helper reports canSpeedup; used as the rows for filter type
     * 3.
     */
    private final List<PublicHabitat> speedupHabitats;
    /**
     * One entry per visible row, in display order; its size is the item count.
     */
    private final List<CellType> cells = new LinkedList<>();
    /**
     * The owning habitat's available upgrade, which may be null; habitat rows then show only the
     * icon.
     */
    private final HabitatUpgrade upgrade;
    private final Player2 player;
    private final boolean hasSapphireCell;
    private final FormattedText speedupListener;
    private final ResultCallback sapphireListener;
    private final FormattedText filterListener;
    private final boolean sapphireAllowed;
    /**
     * Upgrade helpers keyed by a habitat's getId2(); a candidate with no entry gets no title,
     * subtitle or working speedup.
     */
    private final SparseArray<HabitatUpgradeCellHelper> upgradeHelpers;
    private final OwnedHabitat habitat;
    /**
     * Not final: a filter menu choice overwrites it, but the three lists and the two "no" flags
     * are computed only in the constructor.
     */
    private int filterType;
    /**
     * True only when filter 2 is active and the player owns none of the candidates.
     */
    private final boolean noHabitats;
    private final boolean noSpeedupHabitats;

    public HabitatExpansionCandidatesSection(Player2 player,
                                             OwnedHabitat habitat,
                                             List<PublicHabitat> habitats,
                                             HabitatUpgradeCellHelper helper,
                                             boolean sapphireAllowed,
                                             int filterType,
                                             SparseArray<HabitatUpgradeCellHelper> upgradeHelpers,
                                             ResultCallback habitatListener,
                                             FormattedText speedupListener,
                                             ResultCallback sapphireListener,
                                             FormattedText filterListener) {
        this.player = player;
        this.habitat = habitat;
        this.upgradeHelpers = upgradeHelpers;

        // The two filtered lists below read upgradeHelpers, so that field must be assigned before
        // this point.
        this.allCandidates = new ArrayList<>(habitats);
        this.eligibleHabitats = ArrayUtils.filter(allCandidates, habitat1 -> isHabitatVisible(player, (PublicHabitat) habitat1));
        this.speedupHabitats = ArrayUtils.filter(allCandidates, habitat1 -> isSpeedupAvailable(player, (PublicHabitat) habitat1));
        this.sapphireAllowed = sapphireAllowed;
        this.filterType = filterType;
        this.speedupListener = speedupListener;
        this.sapphireListener = sapphireListener;
        this.filterListener = filterListener;
        this.upgrade = habitat.getAvailableUpgrade();

        this.hasSapphireCell = helper.hasSapphireResources();
        // Example: filterType 2 with no owned candidates sets this true, so rebuildCells yields
        // one description row and no sapphire or habitat rows.
        this.noHabitats = this.filterType == 2 && eligibleHabitats.isEmpty();
        this.noSpeedupHabitats = this.filterType == 3 && speedupHabitats.isEmpty();

        rebuildCells();
        // A selected position is translated back to a habitat and handed to habitatListener.
        setSelectionListener(i -> bindHabitat(habitatListener, i));
    }

    private void rebuildCells() {
        cells.clear();

        // The sapphire row is dropped when filter 2 has nothing to show, leaving only the
        // description row.
        if (hasSapphireCell && !noHabitats) {
            cells.add(CellType.SAPPHIRE_CELL);
        }
        if (noHabitats || noSpeedupHabitats) {
            cells.add(CellType.DESCRIPTION_CELL);
        }

        List<PublicHabitat> habitatsToShow;
        // An unknown filter value is reported but still falls back to showing every candidate, so
        // the section never ends up without a list.
        switch (filterType) {
            case 1:
                habitatsToShow = allCandidates;
                break;
            case 2:
                habitatsToShow = eligibleHabitats;
                break;
            case 3:
                habitatsToShow = speedupHabitats;
                break;
            default:
                DumbDeveloperException.report("HabitatExpansionCandidatesSection", "Unsupported filter type = " + filterType);
                habitatsToShow = allCandidates;
                break;
        }

        // Only the row count matters here; the habitat for each row is looked up again from
        // filterType when it is bound.
        for (int i = 0; i < habitatsToShow.size(); i++) {
            cells.add(CellType.HABITAT_CELL);
        }
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        MainCell cell1 = (MainCell) cell;
        cells.get(position).bindView(cell1, position, context, this);
    }

    /**
     * Acts only on an item that is not already checked, so choosing the current filter again does
     * nothing. Unknown item ids keep the current filter. Always returns true, consuming the click.
     */
    private boolean onFilterItemSelected(MenuItem item) {
        if (!item.isChecked()) {
            int newFilter = this.filterType;
            int itemId = item.getItemId();
            if (itemId == MenuIds.filterAll) {
                newFilter = 1;
            } else if (itemId == MenuIds.filterEligible) {
                newFilter = 2;
            } else if (itemId == MenuIds.filterSpeedup) {
                newFilter = 3;
            }

            this.filterType = newFilter;
            filterListener.accept(this, newFilter);

            item.setChecked(true);
        }
        return true;
    }

    /**
     * Marks the menu item that matches the current filter; any other value leaves the menu
     * unchanged.
     */
    private void updateFilterMenu(Menu menu) {
        switch (filterType) {
            case 1:
                menu.findItem(MenuIds.filterAll).setChecked(true);
                break;
            case 2:
                menu.findItem(MenuIds.filterEligible).setChecked(true);
                break;
            case 3:
                menu.findItem(MenuIds.filterSpeedup).setChecked(true);
                break;
        }
    }

    /**
     * A candidate qualifies only if the player owns it and its helper exists and can speed up; a
     * missing helper counts as no speedup.
     */
    private boolean isSpeedupAvailable(Player2 player, PublicHabitat habitat) {
        HabitatUpgradeCellHelper upgradeHelper = upgradeHelpers.get(habitat.getId2());
        boolean speedupAvailable = (upgradeHelper != null && upgradeHelper.canSpeedup());
        return habitat.isOwnedBy(player) && speedupAvailable;
    }

    private static boolean isHabitatVisible(Player2 player, PublicHabitat habitat) {
        return habitat.isOwnedBy(player);
    }

    private void bindHabitat(ResultCallback habitatListener, int position) {
        // Removes the sapphire row's offset: with that row present, position 1 selects list index
        // 0.
        position -= BooleanUtils.toInt(hasSapphireCell);
        // Any filter other than 2 or 3 selects from the full list, matching the fallback in
        // rebuildCells.
        switch (filterType) {
            case 2:
                habitatListener.onResult(eligibleHabitats.get(position));
                break;
            case 3:
                habitatListener.onResult(speedupHabitats.get(position));
                break;
            default:
                habitatListener.onResult(allCandidates.get(position));
        }
    }

    @Override
    public Object getItem(int position) {
        // The value type depends on the row: Boolean for the sapphire row, a formatted path String
        // for a habitat row, an Integer string id for the description row.
        return cells.get(position).getCellValue(position, this);
    }

    @Override
    protected int headerResId() {
        return habitat.getDefinition().res.getTitleId();
    }

    @Override
    protected MenuConfig headerCell() {
        MenuConfig menuConfig = null;
        // Returns null when the sorting feature is off, so the header gets no filter menu.
        if (GameSession2.getInstance().getDefaultValues().featureHabitatCreationSorting) {
            menuConfig = new MenuConfig(MenuResources.habitatFilter,
                    this::onFilterItemSelected,
                    m -> updateFilterMenu(m));
        }
        return menuConfig;
    }

    @Override
    public int itemCount2() {
        return cells.size();
    }

    @Override
    protected boolean isItemSelectable(int position) {
        // Only habitat rows are selectable; the sapphire and description rows override this to
        // false.
        return cells.get(position).isSelectable();
    }

    @Override
    public Class cellClass(int index) {
        return MainCell.class;
    }

    @Override
    public String sectionName() {
        return "HabitatExpansionCandidatesSection";
    }

    private enum CellType {
        SAPPHIRE_CELL {
            @Override
            protected void bindView(MainCell cell, int position, Context context, HabitatExpansionCandidatesSection section) {
                cell.setTitleRes(context, StringIds.sapphireOption);
                // The checkbox reflects the value given at construction; toggling it is reported
                // through sapphireListener.
                cell.setCheckBox(section.sapphireAllowed, section.sapphireListener);
            }

            @Override
            protected boolean isSelectable() {
                return false;
            }

            @Override
            public Boolean getCellValue(int position, HabitatExpansionCandidatesSection section) {
                return section.sapphireAllowed;
            }
        },
        HABITAT_CELL {
            @Override
            protected void bindView(MainCell cell, int position, Context context, HabitatExpansionCandidatesSection section) {
                // The icon is set for every habitat row, even when no upgrade is available.
                cell.setImageRes(section.habitat.getDefinition().res.iconRes());

                if (section.upgrade != null) {
                    position -= BooleanUtils.toInt(section.hasSapphireCell);

                    PublicHabitat habitat;
                    switch (section.filterType) {
                        case 2:
                            habitat = section.eligibleHabitats.get(position);
                            break;
                        case 3:
                            habitat = section.speedupHabitats.get(position);
                            break;
                        default:
                            habitat = section.allCandidates.get(position);
                            break;
                    }

                    HabitatUpgradeCellHelper upgradeHelper = section.upgradeHelpers.get(habitat.getId2());

                    // Without a context or a helper the title and subtitle are left unset.
                    if (context != null && upgradeHelper != null) {
                        cell.setTitle(upgradeHelper.getTitle(context));
                        cell.setSubtitle(upgradeHelper.getSubtitle(context));
                    }

                    // Owned habitats get a speedup button, with a sapphire icon when sapphires are
                    // allowed. Other habitats instead show a diplomacy icon derived from the
                    // owner's alliance id and player id.
                    if (section.player.getHabitats().containsHabitat(habitat)) {
                        String butName = ResourceManager.getInstance().getStringFromContext(context, StringIds.speedupButton);
                        cell.setImageButton(section.sapphireAllowed ? DrawableIds.speedupSapphire : DrawableIds.speedup, butName,
                                (upgradeHelper != null && upgradeHelper.canSpeedup()) ? () -> {
                                    // Reports the chosen habitat together with the upgrade's
                                    // buildSpeedupCost.
                                    section.speedupListener.accept(habitat,
                                            section.upgrade.buildSpeedupCost);
                                } : null);
                    } else {
                        Player owner = habitat.getCurrentPlayer();
                        cell.setRightImage(section.player.getDiplomacyIcon(owner
                                .getAlliance()
                                .getId(), owner.getId()));
                    }

                }
            }

            @Override
            public String getCellValue(int position, HabitatExpansionCandidatesSection section) {
                List<PublicHabitat> habitats;
                boolean isEmpty = section.hasSapphireCell;
                switch (section.filterType) {
                    case 2:
                        habitats = section.eligibleHabitats;
                        break;
                    case 3:
                        habitats = section.speedupHabitats;
                        break;
                    default:
                        habitats = section.allCandidates;
                        break;
                }
                // Uses the same sapphire-row offset as bindHabitat, so the value matches the
                // habitat the row shows.
                PublicHabitat habitat = habitats.get(position - BooleanUtils.toInt(isEmpty));
                return StringUtils.formatPath2(habitat, section.sapphireAllowed);
            }
        },
        DESCRIPTION_CELL {
            @Override
            protected void bindView(MainCell cell, int position, Context context, HabitatExpansionCandidatesSection section) {
                cell.setSubtitleRes(context, StringIds.noCandidates);
            }

            @Override
            protected boolean isSelectable() {
                return false;
            }

            @Override
            public Integer getCellValue(int position, HabitatExpansionCandidatesSection section) {
                // Returns the string id itself rather than resolved text, since no context is
                // available here.
                return StringIds.noCandidates;
            }
        };

        protected abstract void bindView(MainCell cell, int position, Context context, HabitatExpansionCandidatesSection section);

        public abstract Object getCellValue(int position, HabitatExpansionCandidatesSection section);

        protected boolean isSelectable() {
            return true;
        }
    }
}
