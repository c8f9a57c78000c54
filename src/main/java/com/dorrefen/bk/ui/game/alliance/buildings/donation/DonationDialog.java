/*
 * Dialog view contract joining the MVP view, selection-list and dialog roles, with an explicit
 * dismiss.
 */
package com.dorrefen.bk.ui.game.alliance.buildings.donation;

import app.selection.SelectionListView;

import mvp.DialogView;
import mvp.MvpView;

public interface DonationDialog extends MvpView, SelectionListView, DialogView {
    void dismiss();
}
