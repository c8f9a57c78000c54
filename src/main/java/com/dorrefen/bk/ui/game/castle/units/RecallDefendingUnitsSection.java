/*
 * Section that lists a habitat's supporting units so they can be selected and recalled. All
 * selection state, callbacks and rendering come from UnitSelectionSection. This subclass supplies
 * only its action title, header text and section name. Instances come only from the factory, which
 * builds nothing when there are no unit entries to show.
 */
package com.dorrefen.bk.ui.game.castle.units;

import android.util.SparseIntArray;

import app.support.StringIds;

import app.callback2.Action;
import app.callback2.FormattedText;
import app.callback2.ResultCallback;
import app.callback2.TransitVisitor;

import com.dorrefen.bk.model.habitat.HabitatUnitGroup;
import com.dorrefen.bk.model.habitat.PublicHabitat;

final class RecallDefendingUnitsSection extends UnitSelectionSection {

    /**
     * Returns null instead of a section when the supporter group has no unit entries, so callers
     * that add the result to a section list must allow for null. Example: getUnitAmounts() of size
     * 0 gives null, while size 3 gives a section built from all ten arguments unchanged.
     */
    public static RecallDefendingUnitsSection create(int habitatId, PublicHabitat srcHabitat, PublicHabitat tgtHabitat, HabitatUnitGroup supporterUnits,
                                                     SparseIntArray selectedUnitCountById, IdCountPair selectedHeroType, ResultCallback heroTypeCallback,
                                                     FormattedText unitCountCallback, TransitVisitor acknowledger, Action clearSelectionCallback) {

        if (supporterUnits.getUnitAmounts().size() > 0) {
            return new RecallDefendingUnitsSection(habitatId, srcHabitat, tgtHabitat, supporterUnits, selectedUnitCountById, selectedHeroType,
                    heroTypeCallback, unitCountCallback, acknowledger, clearSelectionCallback);
        }

        return null;
    }

    /**
     * Private, so code outside the class must go through create and its empty check. It passes
     * every argument to the superclass in the same order.
     */
    private RecallDefendingUnitsSection(int habitatId, PublicHabitat srcHabitat, PublicHabitat tgtHabitat, HabitatUnitGroup supporterUnits,
                                        SparseIntArray selectedUnitCountById, IdCountPair selectedHeroType, ResultCallback heroTypeCallback,
                                        FormattedText unitCountCallback, TransitVisitor acknowledger, Action clearSelectionCallback) {
        super(habitatId, srcHabitat, tgtHabitat, supporterUnits, selectedUnitCountById, selectedHeroType, heroTypeCallback, unitCountCallback, acknowledger, clearSelectionCallback);
    }

    @Override
    protected int getActionTitleRes() {
        return StringIds.recallDefendersAction;
    }

    @Override
    public int headerResId() {
        return StringIds.defendingUnitsHeader;
    }

    @Override
    public String sectionName() {
        return "RecallDefendingUnitsSection";
    }
}
