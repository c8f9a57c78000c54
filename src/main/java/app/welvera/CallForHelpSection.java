/*
 * Renders the call-for-help entry as one row before help is called. Afterwards it shows two rows:
 * a disabled header row with a check mark, followed by an action row. The selection listener is
 * installed only while help has not been called, and each tap on the first row then runs the
 * supplied action.
 */
package app.welvera;

import android.content.Context;

import androidx.annotation.Nullable;

import app.callback2.Action;
import app.section.Section;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

public class CallForHelpSection extends Section {

    private final boolean isCalled;

    public CallForHelpSection(boolean isCalled, Action onCall) {
        this.isCalled = isCalled;

        if (!isCalled) {
            setSelectionListener(index -> invokeCallback(onCall, index));
        }
    }

    /**
     * The tapped index is ignored; only the action runs.
     */
    private static void invokeCallback(Action onCall, int index) {
        onCall.call();
    }

    @Override
    public void bindCell(ICell cell, int index, Context context) {
        MainCell mainCell = (MainCell) cell;
        if (index == 0) {
            mainCell.setTitleRes(context, StringIds.callForHelpTitle);
            mainCell.setSubtitleRes2(context, StringIds.callForHelpSubtitle);

            mainCell.setImageRes(DrawableIds.callIcon);
            // A right image of 0 is passed when help has not been called.
            mainCell.setRightImage(isCalled ? DrawableIds.checkIcon : 0);

            mainCell.setEnabled(!isCalled);

            mainCell.setContentVisible(isCalled, false);
        } else {
            mainCell.setSubtitleRes(context, StringIds.callForHelpAction);
            mainCell.setContentVisible(false, false);
        }
    }

    @Nullable
    @Override
    public Object getItem(int position) {
        // Row 0 yields the called flag as a Boolean and row 1 yields the action string id.
        return position == 0 ? isCalled : StringIds.callForHelpAction;
    }

    @Override
    public int itemCount2() {
        // The second row exists only once isCalled is true.
        return !isCalled ? 1 : 2;
    }

    @Override
    public Class cellClass(int position) {
        return MainCell.class;
    }

    @Override
    public String sectionName() {
        return "WelveRaCallForHelpSection";
    }

    @Override
    protected boolean isItemSelectable(int position) {
        // Only the header row is selectable, and when isCalled is true it is also drawn disabled.
        return position == 0;
    }
}
