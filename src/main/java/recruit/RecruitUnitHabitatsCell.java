package recruit;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.dorrefen.bk.view.BkValuesView;

import massaction2.ValueCellBase;

/**
 * The habitat row of the recruit-units mass action (a habitat with its values, as the other mass action cells
 * such as research.ResearchHabitatCell show it), built through CellFactory.
 */
public class RecruitUnitHabitatsCell extends ValueCellBase {
    /**
     * Shows one value row: the unit icon and the count this habitat can recruit.
     */
    void bindCell(@NonNull Context context, @DrawableRes int unitResId, int recruitableCount) {
        super.prepare(context);
        BkValuesView.ValueItem item = new BkValuesView.ValueItem()
                .setIcon2(unitResId)
                .setText2(resourceManager.formatNumberWithSeparator(recruitableCount));
        addFirstValue(item.inflateView(context));
    }
}
