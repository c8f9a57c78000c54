/*
 * A headerless section holding one ResourceCell slider for choosing a resource amount. Binding
 * sets the cell's range to 0..maxAmount, its start value and two callbacks: moving the slider only
 * updates the stored amount, and the commit action passes that stored amount to the listener.
 */
package resourcerequest;

import android.content.Context;

import androidx.annotation.Nullable;

import app.section.Section;
import app.section.SimpleSection;

import app.callback2.ResultCallback;

import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.ResourceCell;

class ResourceAmountSection extends SimpleSection {

    private final Resource resource;
    private final ResultCallback<Integer> listener;
    private final int layoutId;
    private final int maxAmount;

    /**
     * Starts at the constructor's value and follows every slider change, so a rebind shows the
     * last chosen value, not the initial one.
     */
    private int amount;

    ResourceAmountSection(Resource resource, int layoutId, int maxAmount, int amount, ResultCallback<Integer> listener) {

        this.resource = resource;
        this.layoutId = layoutId;
        this.maxAmount = maxAmount;
        this.amount = amount;
        this.listener = listener;
    }

    protected int getLayoutId() {
        return layoutId;
    }

    @Override
    public void bindCell(ICell cell, int position, @Nullable Context context) {

        ResourceCell resourceCell = (ResourceCell) cell;
        resourceCell.initializeListeners2();

        resourceCell.setThumbDrawable(getLayoutId());

        // The resource's free capacity is the cell's upper limit.
        resourceCell.setMaxAmount(resource.getFreeCapacity());

        resourceCell.setRange(0, maxAmount);
        // Set within the range (the value is kept to it).
        resourceCell.setValue(amount);
        // No listener call here; the amount reaches the listener only when the cell commits.
        resourceCell.setValueListener(a -> setAmount((Integer) a));
        resourceCell.setCommitAction(this::notifyAmountChanged);
    }

    private void setAmount(Integer amount) {
        this.amount = amount;
    }

    private void notifyAmountChanged() {
        this.listener.onResult(amount);
    }

    @Override
    public Object item() {
        // NO_HEADER keeps the section without a header row.
        return Section.NO_HEADER;
    }

    @Nullable
    @Override
    public Class cellClassOf() {
        return ResourceCell.class;
    }

    @Override
    public String sectionName() {
        return "RequestResourceAmountSection";
    }
}
