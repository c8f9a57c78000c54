/*
 * Builds the troop-movement list section for a habitat and fills each row's cell. The constructor
 * flattens transits, their unit counts, hero markers and an optional bridge entry into two
 * parallel lists, rows and rowTransits, so one position indexes both. bindCell and the selection
 * listener then act on the runtime type of the row object. A null callback leaves its button unset
 * or makes its tap do nothing, and the rows stay fixed once the constructor has run.
 */
package com.dorrefen.bk.ui.game.castle.map.castle.info;

import android.content.Context;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

import app.callback2.ResultCallback;
import app.model.collections.ModifierList;
import app.section.Section;
import app.support.DrawableIds;
import app.support.StringIds;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.habitat.TransitList;
import app.model.collections.GameResourceList;
import com.dorrefen.bk.model.server.Unit;
import app.model.collections.UnitList;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.view.BkValuesView;
import com.dorrefen.common.model.BkDeviceDate;
import ui.cells.ResourceCell;
import game.modifiers.HeroSelections;
import com.dorrefen.bk.ui.viewholder.cells.ICell;

/**
 * The troop movements of a habitat: per transit a row (type icon, the other habitat, arrival
 * countdown; tap -> onTransitClicked, button -> onTransitDetail) followed by a row with the units
 * it carries (each unit -> onUnitClicked, button -> onTransitUnits); then a row per hero marker
 * (tap -> onHeroSelected, button -> onHeroDetail) and, with onBridge, the support bridge row
 * (-> onBridge(target habitat id)).
 */
public class MovementTransitSection extends Section {
    private final OwnedHabitat ownHabitat;
    private final PublicHabitat targetHabitat;
    private final UnitList units;
    private final ResultCallback onBridge;
    private final ResultCallback<Unit> onUnitClicked;
    private final ResultCallback<Transit> onTransitClicked;
    private final ResultCallback<Transit> onTransitDetail;
    private final ResultCallback<Transit> onTransitUnits;
    private final ResultCallback onHeroDetail;
    private final ResultCallback onHeroSelected;
    /** One entry per row: a Transit (its row), a SparseIntArray paired with the transit before it
     * (its units row), a HeroMarker, or the target habitat (the bridge row). */
    private final List<Object> rows = new ArrayList<>();
    /**
     * Parallel to rows, with the same size and index: it holds the owning transit for transit and
     * units rows, and null for hero and bridge rows.
     */
    private final List<Transit> rowTransits = new ArrayList<>();

    public MovementTransitSection(OwnedHabitat ownHabitat, PublicHabitat targetHabitat, Player player, List habitats,
                                  UnitList units, GameResourceList resources, ModifierList modifiers, TransitList transits,
                                  HeroSelections.HeroMarker[] heroes, ResultCallback onBridge, ResultCallback<Unit> onUnitClicked,
                                  ResultCallback<Transit> onTransitClicked, ResultCallback<Transit> onTransitDetail, ResultCallback<Transit> onTransitUnits,
                                  ResultCallback onHeroDetail, ResultCallback onHeroSelected) {
        this.ownHabitat = ownHabitat;
        this.targetHabitat = targetHabitat;
        this.units = units;
        this.onBridge = onBridge;
        this.onUnitClicked = onUnitClicked;
        this.onTransitClicked = onTransitClicked;
        this.onTransitDetail = onTransitDetail;
        this.onTransitUnits = onTransitUnits;
        this.onHeroDetail = onHeroDetail;
        this.onHeroSelected = onHeroSelected;
        if (transits != null) {
            for (Transit transit : transits) {
                // A transit row is paired with itself so that bindCell can read the transit from
                // rowTransits for both transit rows and their units rows.
                addRow(transit, transit);
                SparseIntArray counts = transit.getUnitCounts();
                // A units row is added only when the transit carries counts. For example, transit
                // A with units, transit B without, one hero and a bridge give rows [A, countsA, B,
                // hero, habitat], five in all.
                if (counts != null && counts.size() > 0) {
                    addRow(counts, transit);
                }
            }
        }
        if (heroes != null) {
            for (HeroSelections.HeroMarker marker : heroes) {
                addRow(marker, null);
            }
        }
        // The bridge row needs both its callback and a target habitat, since the tap sends the
        // target's id.
        if (onBridge != null && targetHabitat != null) {
            addRow(targetHabitat, null);
        }
        // Registered only after the rows are filled, so every position it receives indexes a
        // filled entry in rows.
        setSelectionListener(this::onRowSelected);
    }

    /**
     * Adding to both lists together keeps them the same length, which bindCell's lookup by
     * position relies on.
     */
    private void addRow(Object row, Transit transit) {
        rows.add(row);
        rowTransits.add(transit);
    }

    /**
     * A SparseIntArray units row matches none of the branches, so tapping it does nothing; its
     * individual unit values carry their own actions.
     */
    private void onRowSelected(int position) {
        Object row = rows.get(position);
        if (row instanceof Transit) {
            if (onTransitClicked != null) {
                onTransitClicked.onResult((Transit) row);
            }
        } else if (row instanceof HeroSelections.HeroMarker) {
            notify(onHeroSelected, ((HeroSelections.HeroMarker) row).getHero());
        } else if (row instanceof PublicHabitat) {
            notify(onBridge, ((PublicHabitat) row).getId2());
        }
    }

    /**
     * Null-checked dispatch for the untyped callbacks.
     */
    private static void notify(ResultCallback callback, Object value) {
        if (callback != null) {
            callback.onResult(value);
        }
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        MainCell mainCell = (MainCell) cell;
        Object row = rows.get(position);
        // Non-null for transit and units rows, and null for hero and bridge rows.
        Transit transit = rowTransits.get(position);
        if (row instanceof Transit) {
            // Uses the transit's relevant habitat and falls back to the section's target. The
            // title becomes null when both are missing.
            PublicHabitat other = transit.getRelevantHabitat() != null ? transit.getRelevantHabitat() : targetHabitat;
            if (ownHabitat != null) {
                // The icon is set only when an own habitat is present, since its choice depends on
                // that habitat's public type and id.
                mainCell.setImageRes(transit.getType().getIcon(transit, ownHabitat.getPublicType(), ownHabitat.getId2()));
            }
            mainCell.setTitle(other != null ? other.getDisplayName() : null);
            BkDeviceDate arrival = transit.getArrivalTime();
            mainCell.setSubtitle(arrival != null ? arrival.formatRemaining() : null);
            mainCell.setDefaultButton(onTransitDetail != null ? () -> onTransitDetail.onResult(transit) : null);
        } else if (row instanceof SparseIntArray) {
            SparseIntArray counts = (SparseIntArray) row;
            List<BkValuesView> items = new ArrayList<>();
            for (int i = 0; i < counts.size(); i++) {
                // Unit ids that are not found, or any id when units is null, are skipped. So
                // counts {3:10, 7:5} with id 7 unknown shows a single value of 10.
                Unit unit = units != null ? (Unit) units.findById(counts.keyAt(i)) : null;
                if (unit != null) {
                    items.add(new BkValuesView.ValueItem().setIcon2(unit.getIconRes()).setTextRes(counts.valueAt(i))
                            .setAction(onUnitClicked != null ? () -> onUnitClicked.onResult(unit) : null).inflateView(context));
                }
            }
            ((ResourceCell) mainCell).setValues(items.toArray(new BkValuesView[0]));
            mainCell.setImageButton(DrawableIds.units, null,
                    onTransitUnits != null ? () -> onTransitUnits.onResult(transit) : null);
        } else if (row instanceof HeroSelections.HeroMarker) {
            HeroSelections.HeroMarker marker = (HeroSelections.HeroMarker) row;
            // The title text is resolved only when a context is available, because getText needs
            // one.
            if (context != null) {
                mainCell.setTitle(marker.getTitle().getText(context));
            }
            BkDeviceDate until = marker.getMovingToDestinationUntil();
            mainCell.setSubtitle(until != null ? until.formatRemaining() : null);
            mainCell.setDefaultButton(onHeroDetail != null ? () -> onHeroDetail.onResult(marker.getHero()) : null);
        } else {
            mainCell.setImageRes(DrawableIds.icon_support_bridge);
            mainCell.setTitleRes(context, StringIds.support_bridge);
        }
    }

    @Override
    public Class cellClass(int position) {
        // One cell class serves every row type, and bindCell's casts depend on it.
        return ResourceCell.class;
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public int itemCount2() {
        // Counts transit, units, hero and bridge rows alike.
        return rows.size();
    }

    @Override
    protected int headerResId() {
        return StringIds.troop_movements;
    }

    @Override
    public String sectionName() {
        return "MovementTransitSection";
    }
}
