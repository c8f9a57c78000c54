package app.contract;

import android.content.Context;

import app.callback2.ResultCallback;
import app.section.Section;

import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

/**
 * One settings row: a title and a check box for a notification switch. With push notifications
 * off in the game options (pushEnabled false) title and check box are shown inactive. The listener
 * gets the new checked state.
 */
public class NotificationSwitchRow extends Section {

    private final int titleRes;
    private final boolean enabled;
    private final boolean pushEnabled;
    private final ResultCallback<Boolean> listener;

    public NotificationSwitchRow(int titleRes, boolean enabled, boolean pushEnabled, ResultCallback<Boolean> listener) {
        this.titleRes = titleRes;
        this.enabled = enabled;
        this.pushEnabled = pushEnabled;
        this.listener = listener;
    }

    @Override
    public int itemCount2() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return enabled;
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        MainCell mainCell = (MainCell) cell;
        mainCell.setTitleRes(context, titleRes, pushEnabled);
        mainCell.setCheckBox(enabled, pushEnabled, listener);
    }

    @Override
    public Class cellClass(int position) {
        return MainCell.class;
    }

    @Override
    public String sectionName() {
        return "NotificationSwitchRow";
    }
}
