package app.exchange;

import android.content.Context;

import app.support.DrawableIds;

import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.view.BkValuesView;

import massaction2.ValueCellBase;

/**
 * Header, two value items and a footer icon, built in that order. With a null context nothing is
 * added beyond bindBase.
 */
public class ExchangeResourceCell extends ValueCellBase {

    void bindValues(Context context, int resPlayer, int resWin, int[] amounts, int amount) {
        super.bindBase(context);
        // The header is shown only for a positive total, so zero and negative counts are hidden.
        if (amount > 0 && context != null) {
            addHeaderItem(new BkValuesView.ValueItem().icon(DrawableIds.HEADER_ICON).build(context));

            final String formattedAmount = amountFormatter.formatAmount(amount, referenceTime);
            addHeaderItem(new BkValuesView.ValueItem().icon(resPlayer).text(formattedAmount).build(context));
        }

        // A non-empty array must hold at least two values: index 0 for the player and index 1 for
        // the win. A one-element array throws.
        if (!ArrayUtils.isEmpty(amounts) && context != null) {
            final String formattedAmountPlayer = amountFormatter.formatAmount(amounts[0], referenceTime);
            final String formattedAmountWin = amountFormatter.formatAmount(amounts[1], referenceTime);
            addItem(new BkValuesView.ValueItem().icon(resPlayer).text(formattedAmountPlayer).build(context));
            addItem(new BkValuesView.ValueItem().icon(resWin).text(formattedAmountWin).build(context));
        }

        if (context != null) {
            addItem(new BkValuesView.ValueItem().icon(DrawableIds.FOOTER_ICON).build(context));
        }
    }

}
