/*
 * Shows two slider rows and a reserve button. Each slider takes its caption from a string
 * resource, and setRangeWithStep is called as (1, firstMin, 1) or (1, secondMin, 1). The slider
 * then receives its stored value. A value change is stored in the section before it goes to the
 * matching listener, so rebinding a row shows the last value chosen. The button row runs
 * buttonListener directly.
 */
package app.sections3;

import android.content.Context;

import app.callback2.Action;
import app.callback2.ResultCallback;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.ui.viewholder.cells.ButtonsCell;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.ResourceCell;

/**
 * Two sliders and one button.
 */
public final class ReservationSliderSection extends app.section.Section {


    final ResourceManager game = ResourceManager.getInstance();
    /**
     * Label string resource of the first slider.
     */
    private final int firstMax;
    /**
     * Maximum value of the second slider.
     */
    private final int secondMin;
    /**
     * Label string resource of the second slider.
     */
    private final int secondMax;
    /**
     * None of the listeners is null-checked; each value listener is called on every change its
     * slider reports.
     */
    private final ResultCallback secondListener;
    private final ResultCallback firstListener;
    private final Action buttonListener;
    /**
     * Starts at the constructor value and is overwritten by each change from the first slider, so
     * it outlives the cell that showed it.
     */
    private int firstValue;
    /**
     * Maximum value of the first slider.
     */
    private final int firstMin;
    private int secondValue;

    public ReservationSliderSection(int firstValue, int secondValue,
                                    int firstMin, int secondMin,
                                    int firstMax, int secondMax,
                                    ResultCallback firstListener,
                                    ResultCallback secondListener,
                                    Action buttonListener) {

        this.firstValue = firstValue;
        this.firstMin = firstMin;
        this.secondValue = secondValue;
        this.secondMin = secondMin;
        this.firstMax = firstMax;
        this.secondMax = secondMax;
        this.secondListener = secondListener;
        this.firstListener = firstListener;
        this.buttonListener = buttonListener;
    }

    /**
     * Stores the value first and then notifies, so the listener and any later bind see the same
     * value. A null value fails on unboxing.
     */
    private void setFirstValue(Integer value) {
        firstValue = value;
        firstListener.onResult(firstValue);
    }

    private void setSecondValue(Integer value) {
        secondValue = value;
        secondListener.onResult(secondValue);
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        switch (position) {
            case 0: {
                ResourceCell cell1 = (ResourceCell) cell;
                // Each bind rebuilds the cell in this order: reset, listener setup, caption,
                // range, the stored value, and only then this section's value listener.
                cell1.reset();
                cell1.initializeListeners2();
                cell1.showCaption(game.getStringFromContext(context, firstMax));
                // Example: with firstMin 10 the call is setRangeWithStep(1, 10, 1).
                cell1.setRangeWithStep(1, firstMin, 1);
                cell1.setValue(firstValue);
                cell1.setValueListener(value -> setFirstValue((Integer) value));
                break;
            }
            case 1: {
                ResourceCell cell1 = (ResourceCell) cell;
                cell1.reset();
                cell1.initializeListeners2();
                cell1.showCaption(game.getStringFromContext(context, secondMax));
                cell1.setRangeWithStep(1, secondMin, 1);
                cell1.setValue(secondValue);
                cell1.setValueListener(value -> setSecondValue((Integer) value));
                break;
            }
            case 2: {
                ButtonsCell cell1 = (ButtonsCell) cell;
                cell1.setButtons(
                        new ButtonsCell.ButtonItem(context, StringIds.reserve).setAction(buttonListener)
                );
                break;
            }
            default:
                throw new DumbDeveloperException("No item view type for " + position);
        }
    }

    @Override
    public Object getItem(int position) {
        return app.section.Section.NO_HEADER;
    }

    @Override
    public Class cellClass(int position) {
        // Any position other than 2 reports ResourceCell, even outside the three rows that
        // bindCell accepts.
        return position == 2 ? ButtonsCell.class : ResourceCell.class;
    }

    @Override
    public int itemCount2() {
        return 3;
    }

    @Override
    public String sectionName() {
        return "ReservationSliderSection";
    }


}
