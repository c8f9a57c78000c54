/*
 * A two-row section for diplomacy-change reports. getRowCounts supplies the player and alliance
 * row labels in that order, and the constructor passes the per-row click actions and cell data to
 * PairedCellSection.
 */
package com.dorrefen.bk.model.alliance.details;

import app.callback2.Action;

import app.sections.base.PairedCellSection;

import app.support.StringIds;

import com.dorrefen.bk.ui.viewholder.cells.MainCell;

class AllianceDiplomacyChangedSection extends PairedCellSection {
    @Override
    protected int[] getRowCounts() {
        return new int[]{StringIds.diplomacy_player, StringIds.diplomacy_alliance};
    }

    AllianceDiplomacyChangedSection(Action[] actions, MainCell.CellData[] cellData) {
        super(actions, cellData);
    }

    @Override
    public String sectionName() {
        return "AllianceDetailDiplomacyChangedSection";
    }
}
