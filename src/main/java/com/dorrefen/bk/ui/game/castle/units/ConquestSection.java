/*
 * Lists the silver and ruby amounts of a conquest as rows under a conquest header. The constructor
 * decides once which rows exist, and each CellType entry binds its own row from the counts held
 * here.
 */
package com.dorrefen.bk.ui.game.castle.units;

import android.content.Context;

import app.section.Section;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.LinkedList;
import java.util.List;

class ConquestSection extends Section {
    private final List cellTypes = new LinkedList<>();
    private final int silverCount;
    private final int rubyCount;

    /**
     * Only positive amounts get a row, with silver before ruby; if both are zero or negative the
     * section has no rows.
     */
    ConquestSection( int silverCount, int rubyCount) {
        this.silverCount = silverCount;
        this.rubyCount = rubyCount;

        if (silverCount > 0) {
            cellTypes.add(CellType.SILVER);
        }
        if (rubyCount > 0) {
            cellTypes.add(CellType.RUBY);
        }
    }



    @Override
    protected int headerResId() {
        return StringIds.conquestHeader;
    }

    private enum CellType {
        SILVER {
            @Override
            protected void bind(ICell cell, Context context, ConquestSection section) {
                MainCell mainCell = (MainCell) cell;
                mainCell.setImageRes(DrawableIds.silverIcon);
                mainCell.setTitleRes(context, StringIds.silverTitle);
                // A null context leaves the subtitle empty instead of formatting the amount.
                mainCell.setSubtitle(context != null ? context.getString(StringIds.amountFormat , section.silverCount) : "");
                mainCell.setContentVisible(false, false);
            }
        },
        RUBY {
            @Override
            protected void bind(ICell cell, Context context, ConquestSection section) {
                MainCell mainCell = (MainCell) cell;
                mainCell.setImageRes(DrawableIds.rubyIcon);
                mainCell.setTitleRes(context, StringIds.rubyTitle);
                mainCell.setSubtitle(context != null ? context.getString(StringIds.amountFormat , section.rubyCount) : "");
                mainCell.setContentVisible(false, false);
            }
        };
        protected abstract void bind(ICell cell, Context context, ConquestSection section);
    }

    @Override
    public Object getItem(int position) {
        // The item for a row is its plain count; the default branch cannot be reached because the
        // list only ever holds SILVER and RUBY.
        CellType cellType = (CellType) cellTypes.get(position);
        switch (cellType) {
            case SILVER:
                return silverCount;
            case RUBY:
                return rubyCount;
            default:
                throw new DumbDeveloperException("You have to add comparable item for cell position " + position);
        }
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        CellType type = (CellType) cellTypes.get(position);
        type.bind(cell, context, this);
    }

    @Override
    public int itemCount2() {
        return cellTypes.size();
    }

    @Override
    public Class cellClass(int position) {
        return MainCell.class;
    }

    @Override
    public String sectionName() {
        return "ConquestSection";
    }


}
