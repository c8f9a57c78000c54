/*
 * Builds the top of the detail list: an info cell with the knowledge's icon, name and description,
 * optionally followed by one title row. Position 0 maps to InfoCell and position 1 to MainCell
 * consistently in cellClass, getItem and bindCell.
 */
package knowledge.detail;

import android.content.Context;

import app.section.Section;
import app.support.StringIds;

import com.dorrefen.bk.model.server.Knowledge;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import ui.cells.InfoCell;

public class HeaderSection extends Section {
    private final int cellCount;
    private final Knowledge knowledge;

    public HeaderSection(Knowledge knowledge, boolean showInfo) {
        this.knowledge = knowledge;
        // Two rows when showInfo is true, else one; the fragment passes true only in mode 0 for a
        // knowledge that is not available in the habitat.
        this.cellCount = showInfo ? 2 : 1;
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        if (position == 0) {
            InfoCell infoCell = (InfoCell) cell;
            infoCell.bind(
                    (new InfoCell.InfoCellBuilder(knowledge.getDetailIconRes(), knowledge.getName(context))).setDetailRes(knowledge.getDescriptionRes()));
            // The first flag is true only when the second row exists.
            infoCell.setContentVisible(itemCount2() > 1, false);
        } else {
            MainCell mainCell = (MainCell) cell;
            mainCell.setSubtitleRes(context, StringIds.knowledgeDetailTitle);
        }

    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? this.knowledge.getIdentifier() : Integer.valueOf(StringIds.knowledgeDetailTitle);
    }

    @Override
    public int itemCount2() {
        return this.cellCount;
    }

    @Override
    public Class cellClass(int position) {
        return position == 0 ? InfoCell.class : MainCell.class;
    }

    @Override
    public String sectionName() {
        return "KnowledgeDetailHeaderSection";
    }
}
