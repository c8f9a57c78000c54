/*
 * Section of paired cells listing an alliance's participants. getRowCounts supplies two string ids
 * as row labels, and the choose callback and cell data pass straight to PairedCellSection.
 */
package app.alliance;

import app.callback2.ResultCallback;

import app.sections.base.PairedCellSection;
import app.support.StringIds;

import com.dorrefen.bk.ui.viewholder.cells.MainCell;

public class AllianceParticipantsSection extends PairedCellSection {
    @Override
    protected int[] getRowCounts() {
        return new int[]{StringIds.participants_first_label, StringIds.participants_second_label};
    }

    public AllianceParticipantsSection(ResultCallback chooseCallback, MainCell.CellData[] cellData) {
        super(chooseCallback, cellData);
    }

    @Override
    public String sectionName() {
        return "AllianceDetailParticipantsSection";
    }
}
