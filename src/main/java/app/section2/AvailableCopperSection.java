/*
 * Shows two rows: row 0 is a copper slider whose range runs from zero to the given resource's
 * amount, and row 1 is an info text row. Slider changes go straight to the supplied
 * ResultCallback, and the section keeps no chosen value of its own, so the owner must track it.
 */
package app.section2;

import android.content.Context;

import app.callback2.ResultCallback;
import app.section.Section;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.ui.viewholder.cells.ResourceCell;

public class AvailableCopperSection extends Section {

    private final Resource resource;
    private final ResultCallback callback;
    private int titleId;

    public AvailableCopperSection(int titleId, Resource resource, ResultCallback callback) {
        this.resource = resource;
        this.callback = callback;
        this.titleId = titleId;
    }

    @Override
    protected int headerResId() {
        return titleId;
    }

    @Override
    public int itemCount2() {
        return 2;
    }

    @Override
    public Class cellClass(int position) {
        // Row 1 is the info row, and row 0 or any other position gets a ResourceCell.
        return position == 1 ? MainCell.class : ResourceCell.class;
    }

    @Override
    public Object getItem(int position) {
        // Items mirror cellClass: the info string id for row 1 and the resource for row 0.
        return position == 1 ? StringIds.availableCopperInfo : resource;
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {

        if (position == 1) {
            MainCell holder = ((MainCell) cell);
            holder.setSubtitleRes(context, StringIds.availableCopperInfo);
            holder.setContentVisible(false, false);
            return;
        }

        ResourceCell holder = ((ResourceCell) cell);

        // Reset runs first so the range, icon and listener set below apply to a cleared cell.
        holder.reset();
        holder.initializeListeners2();
        // The upper bound is the whole stock: for an amount of 500 the slider spans 0 to 500.
        holder.setRange(0, resource.getAmount());
        holder.setThumbDrawable(DrawableIds.copperIcon);
        holder.setValueListener(callback);
        holder.setContentVisible(true, false);
    }

    @Override
    public String sectionName() {
        return "AvailableCopperSection";
    }
}
