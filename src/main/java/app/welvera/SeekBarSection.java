/*
 * Offers a single slider row whose range runs from minValue to five times minValue, starting at
 * minValue plus the given offset. Each bind resets the cell and installs a fresh listener. Every
 * change stores the cell's value and forwards it to the callback, so the current value is restored
 * on the next bind.
 */
package app.welvera;

import android.content.Context;

import androidx.annotation.Nullable;

import app.callback2.ResultCallback;
import app.section.SimpleSection;
import game.text.StringUtils;

import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.ResourceCell;

class SeekBarSection extends SimpleSection {

    private final ResultCallback onValueChanged;
    private final int layoutRes;
    private final int minValue;
    private int currentValue;

    SeekBarSection(int minValue, int startValue, int layoutRes, ResultCallback onValueChanged) {
        this.minValue = minValue;
        // The start is an offset above the minimum: minValue 10 and startValue 3 give 13.
        this.currentValue = minValue + startValue;
        this.layoutRes = layoutRes;
        this.onValueChanged = onValueChanged;
    }

    @Override
    public void bindCell(ICell cell, int index, Context context) {
        ResourceCell resourceCell = (ResourceCell) cell;
        // With minValue 10 the range is 10 to 50, stepping by 1; a minValue of 0 collapses it to 0
        // to 0.
        int maxValue = minValue * 5;

        resourceCell.reset();
        resourceCell.initializeListeners2();
        resourceCell.setRangeWithStep(minValue, maxValue, 1);
        // Setting the value after the range keeps it inside the bounds just applied.
        resourceCell.setValue(currentValue);

        resourceCell.setValueListener((value) -> onSeekChanged(resourceCell, (Integer) value));
    }

    // reports the cell's current progress rather than the raw callback value
    private void onSeekChanged(ResourceCell cell, Integer value) {
        currentValue = cell.getValue();

        onValueChanged.accept(currentValue);
    }

    @Nullable
    @Override
    public Object item() {
        // The item combines the minimum and the current value, so it changes whenever the slider
        // moves.
        return StringUtils.formatPath2(minValue, currentValue);
    }

    @Override
    public Class cellClassOf() {
        return ResourceCell.class;
    }

    @Override
    protected int headerResId() {
        return layoutRes;
    }

    @Override
    public String sectionName() {
        return "WelveRaSeekBarSection";
    }
}
