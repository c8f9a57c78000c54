/*
 * A single disabled, unselected MainCell row that shows the message string given at construction.
 * The habitats fragment puts it first when the highlighted count exceeds the limit.
 */
package com.dorrefen.bk.ui.main.highlightedhabitats;

import android.content.Context;

import app.section.SimpleSection;

import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

class LimitHighlightingSection extends SimpleSection {
    private final int messageRes;

    LimitHighlightingSection(int messageRes) {
        this.messageRes = messageRes;
    }

    @Override
    public Object item() {
        // The item is the message resource id itself; bindCell uses the stored field, not this
        // value.
        return messageRes;
    }

    @Override
    public Class cellClassOf() {
        return MainCell.class;
    }

    @Override
    public String sectionName() {
        return "LimitHighlightingSection";
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        MainCell viewHolder = (MainCell) cell;
        viewHolder.setSubtitleRes(context, messageRes);
        // Disabled and unselected, so the notice row cannot be chosen like the habitat rows.
        viewHolder.setEnabled(false);
        viewHolder.setSelected(false);
    }
}
