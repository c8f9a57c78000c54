package com.dorrefen.bk.ui.game.castle.units;

import android.util.SparseIntArray;

import com.dorrefen.bk.model.CategorizedUnits;

import mvp.DialogView;

/**
 * View contract of the disband screen: sections are gathered by the add/show calls and published
 * by showSections; clearSections starts a new load.
 */
interface DisbandUnitsView extends DialogView {

    void clearSections();

    void addSelectAllSection(int totalUnits, boolean allSelected);

    void showCategorizedUnits(CategorizedUnits categorizedUnits, SparseIntArray selectedUnits, boolean reverseOrder);

    void addDisbandSection(int totalRecruited);

    void showSections();
}
