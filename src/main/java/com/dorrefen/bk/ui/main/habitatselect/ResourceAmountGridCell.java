/*
 * A cell whose content view is a GridLayout of BkResourceAmountView children. setResourceAmount
 * fills the child at one index with its icon, title, color and progress.
 */
package com.dorrefen.bk.ui.main.habitatselect;

import android.view.View;

import androidx.gridlayout.widget.GridLayout;

import com.dorrefen.bk.ui.viewholder.cells.BaseCell;
import com.dorrefen.bk.view.BkResourceAmountView;

import app.support.LayoutIds;
import app.support.MenuIds;

public class ResourceAmountGridCell extends BaseCell {

    @Override
    protected int getLayoutId() {
        return LayoutIds.cell_resource_amount_grid;
    }

    @Override
    protected int getContentId() {
        return MenuIds.resource_amount_grid;
    }

    void setResourceAmount(int index, int imageDrawableId, String title, int statusColorId,
                           int progress) {
        // Indexes at or past the child count are ignored, so callers may pass more resources than
        // the layout has slots.
        if (index >= ((GridLayout) contentView).getChildCount()) {
            return;
        }
        BkResourceAmountView resourceView = (BkResourceAmountView) ((GridLayout) contentView).getChildAt(index);
        resourceView.setIcon(imageDrawableId);
        resourceView.setTitle(title);
        resourceView.setProgressColor(statusColorId);
        resourceView.setProgress(progress);
    }

    /**
     * The empty override adds no padding of its own to the content.
     */
    @Override
    protected void applyPadding(View contentView) {

    }
}
