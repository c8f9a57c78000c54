package com.dorrefen.bk.ui.viewholder;

import app.section.Section;

import com.dorrefen.bk.ui.viewholder.cells.ICell;

/**
 * A section whose rows are counted and typed by cell: each row is bound to a cell of the class
 * given for its position. Its header is the text of getTitleResId, none when that is 0.
 */
public abstract class CellSection extends Section {

    public abstract int getCellCount();

    public abstract Class<? extends ICell> getCellClassAt(int position);

    protected int getTitleResId() {
        return 0;
    }

    @Override
    public int itemCount2() {
        return getCellCount();
    }

    @Override
    public Class cellClass(int position) {
        return getCellClassAt(position);
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    protected int headerResId() {
        return getTitleResId();
    }

    @Override
    public String sectionName() {
        return getClass().getSimpleName();
    }
}
