/*
 * Lists diplomacy levels as check-box rows, one row per entry of `levels`, and checks a row when
 * its level is in the shared selected-id set. Toggling a box passes the new state and the level to
 * the `FormattedText` listener, which owns the actual change to the selection.
 */
package app.welvera;

import android.content.Context;

import app.callback2.FormattedText;

import app.section.Section;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.util.game.DiplomacyUtils;

import java.util.Set;

public class WelveRaTransitSection extends Section {

    private final FormattedText listener;
    private final ResourceManager localizer;
    private final int[] levels;
    /**
     * Keeps the set passed in rather than a copy, so changes made elsewhere show on the next bind.
     */
    private final Set selectedIds;

    public WelveRaTransitSection(int[] levels, Set ids, FormattedText listener) {
        this.localizer = ResourceManager.getInstance();
        this.levels = levels;
        this.selectedIds = ids;
        this.listener = listener;
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        final MainCell mainCell = (MainCell) cell;
        // All rows except the last show content; with six levels, rows 0 to 4 show it and row 5
        // does not.
        mainCell.setContentVisible(position < levels.length - 1, true);
        int permission = levels[position];
        mainCell.setImageRes(DiplomacyUtils.getDiplomacyTitleRes(permission));
        mainCell.setTitle(localizer.getStringFromContext(context, DiplomacyUtils
                .getDiplomacyColorRes(permission)));
        // With no listener the check box gets no handler, so rows show state but cannot report
        // toggles.
        mainCell.setCheckBox(selectedIds.contains(permission), listener == null
                ? null : checked -> notifyToggle(permission, (Boolean) checked));
    }

    @Override
    public Object getItem(int position) {
        return levels[position];
    }

    @Override
    protected int headerResId() {
        return StringIds.support_bridge_transit;
    }


    @Override
    public int itemCount2() {
        return levels.length;
    }

    @Override
    public Class cellClass(int index) {
        return MainCell.class;
    }


    @Override
    public String sectionName() {
        return "WelveRaTransitSection";
    }

    private void notifyToggle(int permission, Boolean checked) {
        // The checked state comes first and the level second.
        listener.accept(checked, permission);
    }
}
