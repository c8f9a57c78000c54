/*
 * Shows one cell for the conqueror named in a report, with their nick and points. When the cell is
 * selected, that player's id is passed back to the caller. The constructor registers a selection
 * listener that ignores the row and always forwards the conqueror's id to the supplied callback.
 * create returns null when there is no conqueror, so callers can leave the section out.
 */
package app.report.sections;

import android.content.Context;

import app.callback2.ResultCallback;
import app.section.SimpleSection;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.server.BkServerReportContent;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import game.text.StringUtils;

public final class ReportConquestInfoSection extends SimpleSection {

    private final BkServerReportContent.Conqueror conqueror;

    private ReportConquestInfoSection(BkServerReportContent.Conqueror conqueror, ResultCallback<Integer> onConquerorSelected) {
        this.conqueror = conqueror;
        // Callers must pass a non-null callback, because notifyConquered invokes it without a
        // check.
        setSelectionListener(position -> notifyConquered(onConquerorSelected, position));
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        MainCell mainCell = (MainCell) cell;

        mainCell.setImageRes(DrawableIds.conquest_icon);

        mainCell.setTitle(conqueror.nick);
        mainCell.setSubtitle(ResourceManager.getInstance()
                .getFormattedStringFromContext(context, StringIds.points_format, conqueror.points));
        mainCell.setContentVisible(false, false);
    }

    public static ReportConquestInfoSection create(BkServerReportContent.Conqueror conqueror, ResultCallback<Integer> onConquerorSelected) {
        if (conqueror == null)
            return null;
        return new ReportConquestInfoSection(conqueror, onConquerorSelected);
    }

    // Passes the conqueror's id on when the cell is selected
    private void notifyConquered(ResultCallback<Integer> onConquerorSelected, int position) {
        // The position is ignored, since the section holds only the one conqueror.
        onConquerorSelected.accept(conqueror.id);
    }

    @Override
    public Object item() {
        return StringUtils.formatPath2(conqueror.nick, conqueror.points);
    }

    @Override
    public Class cellClassOf() {
        return MainCell.class;
    }

    @Override
    public String sectionName() {
        return "ReportConquestInfoSection";
    }
}
