/*
 * A two-row section for a diplomacy report's relation, labelled new_status then old_status by
 * getRowCounts; the cell data given to the constructor must come in that same order.
 */
package com.dorrefen.bk.model.alliance.details;

import app.sections.base.PairedCellSection;

import app.support.StringIds;

import com.dorrefen.bk.ui.viewholder.cells.MainCell;

class StatusSection extends PairedCellSection {
    @Override
    protected int[] getRowCounts() {
        return new int[]{StringIds.new_status, StringIds.old_status};
    }

    StatusSection(MainCell.CellData[] cellData) {
        super(dip -> onStatusChanged(dip), cellData);
    }

    private static void onStatusChanged(Integer dip) {
    }

    @Override
    public String sectionName() {
        return "AllianceDetailStatusSection";
    }
}
