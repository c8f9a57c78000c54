/*
 * Shows a single slider cell for choosing how many units to recruit. In emerald mode the range
 * runs from the gemstone yield to the gemstone capacity in steps of the yield; in normal mode it
 * runs from 1 to the maximum trainable count. Slider changes update count and notify
 * countListener, and the optional countCallback receives the count when the choice is committed.
 */
package app.unit;

import android.content.Context;

import app.callback2.ResultCallback;
import app.model.collections.ModifierList;
import app.section.SimpleSection;
import app.support.StringIds;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.ResourceCell;

import java.util.List;

import tutorial.TutorialTag;

class UnitRecruitingSection extends SimpleSection {

    /**
     * Starts at one unit until setCount or the slider changes it.
     */
    private int count = 1;

    private boolean selectAll = false;

    private final OwnedHabitat habitat;
    private final Unit unit;
    private final ResultCallback countListener;
    private final ModifierList playerState;
    private final int[] recruitCounts;
    private final ResultCallback countCallback;
    private final List costs;

    UnitRecruitingSection(OwnedHabitat habitat, Unit unit, ResultCallback countListener, ModifierList playerState, int[] recruitCounts, List buildings, ResultCallback countCallback) {
        this.habitat = habitat;
        this.unit = unit;
        this.countListener = countListener;
        this.playerState = playerState;
        this.recruitCounts = recruitCounts;
        costs = buildings;
        this.countCallback = countCallback;
    }

    private void onCountChanged(Integer newValue) {
        count = newValue;
        countListener.accept(newValue);
    }

    /**
     * Only stores the values; the slider reflects them on the next bindCell.
     */
    void setCount(int count, boolean selectAll) {
        this.selectAll = selectAll;
        this.count = count;
    }

    @Override
    public Object item() {
        return NO_HEADER;
    }

    @Override
    public void bindCell(ICell cell, int section, Context context) {
        ResourceCell resourceCell = (ResourceCell) cell;
        // Listeners are reinitialised at the start of every bind, before the new range and
        // callbacks are set.
        resourceCell.initializeListeners2();

        resourceCell.setContentVisible(false, false);

        // Example: yield 10 and capacity 40 give steps 10, 20, 30 and 40. In normal mode the start
        // is 1, so the step is also 1.
        int startIndex = selectAll ? habitat.getGemstoneYield(unit, recruitCounts, costs) : 1;
        int endIndex = selectAll ? habitat.getGemstoneCapacity(unit, recruitCounts, costs) : habitat.getMaxTrainableUnits(unit, playerState, recruitCounts);
        int stepSize = startIndex;
        resourceCell.setRangeWithStep(startIndex, endIndex, stepSize);
        resourceCell.setValue(count);
        resourceCell.setThumbDrawable(unit.getIconRes());

        resourceCell.setValueListenerWithDelay(value -> onCountChanged((Integer) value));
        // The commit action is wired only when countCallback exists, so notifyCountSelected never
        // runs with it null.
        if (countCallback != null) {
            resourceCell.setCommitAction(this::notifyCountSelected);
        }
        resourceCell.setTag(TutorialTag.ofUnit(unit, true));
    }

    private void notifyCountSelected() {
        countCallback.accept(count);
    }

    @Override
    public Class cellClassOf() {
        return ResourceCell.class;
    }

    @Override
    protected int headerResId() {
        return StringIds.recruiting;
    }

    @Override
    public String sectionName() {
        return "UnitRecruitingSection";
    }

    @Override
    public int findPosition(String name) {
        // Every name lookup maps to position 0.
        return 0;
    }
}
