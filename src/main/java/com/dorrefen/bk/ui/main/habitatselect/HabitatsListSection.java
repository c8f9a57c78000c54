/*
 * Shows habitat entries, each a habitat with an optional hero, as HabitatInfoCell rows. Instances
 * come only from create, which returns null for an empty list so callers can leave the section
 * out. Binding looks up extras and upgrades by habitat id. It marks the row whose id matches
 * habitatSettings and passes that row's distance to habitatSettings. Tapping a row hands that
 * entry's habitat to the callback given at creation.
 */
package com.dorrefen.bk.ui.main.habitatselect;

import android.content.Context;
import android.util.SparseArray;

import app.section.Section;

import com.dorrefen.bk.model.habitat.HabitatSorter;
import com.dorrefen.bk.model.habitat.HabitatUnderAttackSet;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.ui.viewholder.cells.ICell;

import game.modifiers.HeroToHabitat;

import java.util.List;

import app.callback2.ResultCallback;
import ui.cells.HabitatInfoCell;

final class HabitatsListSection extends Section {

    private final List<HeroToHabitat> habitats;

    /**
     * Keyed by habitat id from getId2; bindCell casts each value to a List, and a missing id
     * yields null, which is passed on to the cell.
     */
    private final SparseArray extrasById;

    private final SparseArray upgradesById;

    /**
     * Reference habitat for the current-row flag and the distances; when null, no row is flagged
     * and every distance is 0.
     */
    private final OwnedHabitat habitatSettings;
    private final HabitatUnderAttackSet resources;

    /**
     * Passed unchanged to every cell's setHabitat together with resources.
     */
    private final HabitatSorter.HabitatSortConfig selectionCallback;

    private HabitatsListSection(List<HeroToHabitat> habitats,
                                SparseArray extrasById,
                                SparseArray upgradesById,
                                OwnedHabitat habitatSettings, HabitatUnderAttackSet resources,
                                HabitatSorter.HabitatSortConfig selectionCallback,
                                ResultCallback habitatSelection) {
        super();
        // The caller's list is stored as given, so binding, item count and selection all read
        // whatever it holds at that moment.
        this.habitats = habitats;
        this.extrasById = extrasById;
        this.upgradesById = upgradesById;
        this.habitatSettings = habitatSettings;
        this.resources = resources;
        this.selectionCallback = selectionCallback;
        // The listener reads the same list, so a selected position maps to the entry bound at that
        // position.
        setSelectionListener(position -> selectHabitat(habitatSelection, habitats, position));
    }

    public static HabitatsListSection create(List<HeroToHabitat> habitats,
                                             SparseArray extrasById,
                                             SparseArray upgradesById,
                                             OwnedHabitat habitatSettings,
                                             HabitatUnderAttackSet resources,
                                             HabitatSorter.HabitatSortConfig selectionCallback,
                                             ResultCallback habitatSelection) {
        // A null result means there is nothing to show; callers must check for it before adding
        // the section.
        return habitats.isEmpty() ? null : new HabitatsListSection(
                habitats,
                extrasById,
                upgradesById,
                habitatSettings,
                resources,
                selectionCallback,
                habitatSelection);
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        HeroToHabitat holder = habitats.get(position);
        OwnedHabitat habitat = holder.getHabitat();
        final HabitatInfoCell infoCell = (HabitatInfoCell) cell;
        // Without a context the habitat data is not set, but bindHero below still runs with that
        // context.
        if (context != null) {
            infoCell.setHabitat(
                    context,
                    habitat,
                    (List) extrasById.get(habitat.getId2()),
                    (List) upgradesById.get(habitat.getId2()),
                    habitatSettings != null && habitat.getId2() == habitatSettings.getId2(),
                    habitatSettings != null ? habitat.getDistanceTo(habitatSettings) : 0,
                    this.resources,
                    this.selectionCallback);
        }

        if (holder.getHero() != null) {
            infoCell.bindHero(context, holder.getHero());
        }
        // Every row shows a separator except the last one, e.g. rows 0 and 1 of three, but not row
        // 2.
        infoCell.setSeparatorVisible(position != itemCount2() - 1);
    }

    private static void selectHabitat(ResultCallback callback, List<HeroToHabitat> habitats, int position) {
        // The entry is looked up at click time, not at bind time.
        callback.onResult(habitats.get(position).getHabitat());
    }

    @Override
    public Object getItem(int position) {
        return habitats.get(position);
    }

    @Override
    public int itemCount2() {
        return habitats.size();
    }

    @Override
    public Class cellClass(int position) {
        return HabitatInfoCell.class;
    }

    @Override
    public String sectionName() {
        return "HabitatsListSection";
    }
}
