/*
 * Fills one habitat's exchange cell with two rows of icon-and-number values.
 */
package app.exchange;

import android.content.Context;

import app.support.DrawableIds;

import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.view.BkValuesView;

import massaction2.ValueCellBase;

public class ExchangeResourceCell extends ValueCellBase {

    /**
     * Row one gets the header icon and the amount (with the resPlayer icon) only when amount > 0.
     * Row two gets amounts[0] and amounts[1] with their icons when amounts is non-empty, then the
     * footer icon. Nothing is added when context is null.
     */
    void bindValues(Context context, int resPlayer, int resWin, int[] amounts, int amount) {
        super.prepare(context);
        if (amount > 0 && context != null) {
            addFirstValue(new BkValuesView.ValueItem().setIcon2(DrawableIds.HEADER_ICON).inflateView(context));

            final String formattedAmount = resourceManager.formatNumberWithSeparator(amount);
            addFirstValue(new BkValuesView.ValueItem().setIcon2(resPlayer).setText2(formattedAmount).inflateView(context));
        }

        // A non-empty array must hold at least two entries, since both indexes are read.
        if (!ArrayUtils.isEmpty(amounts) && context != null) {
            final String formattedAmountPlayer = resourceManager.formatNumberWithSeparator(amounts[0]);
            final String formattedAmountWin = resourceManager.formatNumberWithSeparator(amounts[1]);
            addSecondValue(new BkValuesView.ValueItem().setIcon2(resPlayer).setText2(formattedAmountPlayer).inflateView(context));
            addSecondValue(new BkValuesView.ValueItem().setIcon2(resWin).setText2(formattedAmountWin).inflateView(context));
        }

        if (context != null) {
            addSecondValue(new BkValuesView.ValueItem().setIcon2(DrawableIds.FOOTER_ICON).inflateView(context));
        }
    }

}
