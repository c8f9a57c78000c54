/*
 * Builds a one-cell list section that shows paging progress and runs a caller's action when
 * tapped. The constructor is private, so instances come only from create, which refuses a
 * non-positive total or a null action. As a result, bindCell always attaches the click handler and
 * onMoreClicked always has an action to call.
 */
package app.report.sections;

import android.content.Context;
import android.view.View;

import app.callback2.Action;
import app.section.SimpleSection;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import game.text.StringUtils;

public final class PaginationMoreButtonSection extends SimpleSection {
    private final int total;
    private final int page;
    /**
     * Non-null in every instance, because create rejects a null action.
     */
    private final Action onMoreAction;

    private PaginationMoreButtonSection(int page, int total, Action onMoreAction) {
        this.page = page;
        this.total = total;
        this.onMoreAction = onMoreAction;
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        MainCell mainCell = (MainCell) cell;
        mainCell.setSubtitleMulti(ResourceManager.getInstance().getFormattedStringFromContext(context, page, total));
        if(onMoreAction != null)
            mainCell.setOnClickListener(this::onMoreClicked);
        mainCell.setContentVisible(false, false);

    }

    // Returns null when there is nothing more to load or no action to run.
    public static PaginationMoreButtonSection create(int currentItems, int totalItems, Action onMoreAction) {
        // Example: create(20, 0, action) returns null because the total is zero. create(20, 50,
        // null) also returns null. currentItems is not compared with totalItems here.
        if(totalItems > 0 && onMoreAction != null)
            return new PaginationMoreButtonSection(currentItems, totalItems, onMoreAction);

        return null;
    }

    private void onMoreClicked(View v) {
        onMoreAction.call();
    }

    @Override
    public Object item() {
        // The item is derived from both page and total, so it changes whenever either count
        // changes.
        return StringUtils.formatPath2(page, total);
    }

    @Override
    public Class cellClassOf() {
        return MainCell.class;
    }

    @Override
    public String sectionName() {
        return "PaginationMoreButtonSection";
    }
}
