/*
 * Binds the single cell at the top of an alliance report's detail list. The report's type supplies
 * both the title text and the icon, the formatted report date becomes the subtitle, and the cell's
 * content area is hidden. The section hands out the report as its item and names MainCell as the
 * cell class, which is why bindCell can cast.
 */
package app.alliance;

import android.content.Context;

import app.errors.DateFormatter;
import app.section.SimpleSection;

import com.dorrefen.bk.model.alliance.AllianceReport;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

public class AllianceDescriptionSection extends SimpleSection {
    private final AllianceReport alliance;

    public AllianceDescriptionSection(AllianceReport alliance) {
        this.alliance = alliance;
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        MainCell allianceDescriptionCell = (MainCell) cell;

        String title = this.alliance.reportType.getText(context, alliance);
        allianceDescriptionCell.setTitle(title != null ? title : "");

        allianceDescriptionCell.setImageRes(this.alliance.reportType.getResId(alliance));
        // Without a context the date cannot be formatted, so the subtitle is left empty.
        allianceDescriptionCell.setSubtitle(context != null ? DateFormatter.format(context, alliance.getDate()) : "");
        allianceDescriptionCell.setContentVisible(false, false);
    }

    @Override
    public Class cellClassOf() {
        return MainCell.class;
    }

    @Override
    public String sectionName() {
        return "AllianceDetailDescriptionSection";
    }

    @Override
    public Object item() {
        return alliance;
    }
}
