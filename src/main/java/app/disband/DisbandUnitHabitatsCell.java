/*
 * Shows one habitat row's value: the count is formatted with digit separators and placed, with the
 * given icon, as the row's first value.
 */
package app.disband;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.dorrefen.bk.view.BkValuesView;

import massaction2.ValueCellBase;

public class DisbandUnitHabitatsCell extends ValueCellBase {
    void bindCell(@NonNull Context context,
                  @DrawableRes int unitResId,
                  int selectedCount) {
        super.prepare(context);
        String text = resourceManager.formatNumberWithSeparator(selectedCount);

        BkValuesView.ValueItem item = new BkValuesView.ValueItem()
                .setIcon2(unitResId)
                .setText2(text);
        addFirstValue(item.inflateView(context));
    }
}
