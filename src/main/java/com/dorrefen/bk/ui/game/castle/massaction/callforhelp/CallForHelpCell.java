package com.dorrefen.bk.ui.game.castle.massaction.callforhelp;

import android.content.Context;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.view.BkValuesView;

import massaction2.ValueCellBase;

import app.support.StringIds;

/**
 * Cell with information related with the "Call for help" mass action.
 */
public final class CallForHelpCell extends ValueCellBase {

    /**
     * Shows set of cell values.
     *
     * @param context used to obtain string from resources
     * @param habitat habitat the values belong to; nothing is shown if it is null
     */
    public final void showValues(final Context context, final OwnedHabitat habitat,
                                 final boolean isPopulation) {
        // Nothing is set up or added when the habitat or context is null or the cell is not for
        // population, so the cell keeps whatever values it already had.
        if (habitat == null || context == null || !isPopulation) {
            return;
        }
        // The base cell must be set up before any value is added to it.
        super.prepare(context);
        final String headerText = ResourceManager.getInstance().getStringFromContext(context, StringIds.callForHelpTitle);
        BkValuesView.ValueItem builder = new BkValuesView.ValueItem()
                .setTitle(headerText)
                .setHighlighted(false);
        addFirstValue(builder.inflateView(context));
    }
}
