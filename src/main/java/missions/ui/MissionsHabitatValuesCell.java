/*
 * Value cell that shows a habitat's mission counts as mission-icon items with numbers.
 */
package missions.ui;

import android.content.Context;

import app.support.DrawableIds;

import com.dorrefen.bk.view.BkValuesView;

import massaction2.ValueCellBase;

public class MissionsHabitatValuesCell extends ValueCellBase {

    /**
     * prepare runs before any value is added. The total is shown as a second value only when it is
     * positive, and the visible count is always shown as the first value.
     */
    void bindValues(Context context, int visibleCount, int totalCount) {
        super.prepare(context);
        if (totalCount > 0) {
            addSecondValue(new BkValuesView.ValueItem().setIcon2(DrawableIds.missionIcon).setTextRes(totalCount).inflateView(context));
        }
        addFirstValue(new BkValuesView.ValueItem().setIcon2(DrawableIds.missionIcon).setTextRes(visibleCount).inflateView(context));
    }

}
