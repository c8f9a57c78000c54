/*
 * Contract for a dialog-capable MVP view that shows units grouped by category, marks unit types
 * selected, shows a count and can clear or refresh the selection.
 */
package com.dorrefen.bk.ui.game.castle.units;

import android.util.SparseIntArray;

import com.dorrefen.bk.model.CategorizedUnits;

import mvp.DialogView;
import mvp.MvpView;

interface CategorizedUnitsView extends MvpView, DialogView {
    void setUnitSelected(int unitTypeId, boolean selected);

    void refreshUnits();

    void showCount(int unitCount);

    void clearSelection();

    void showCategorizedUnits(CategorizedUnits units, SparseIntArray selection, boolean categorySelected);
}
