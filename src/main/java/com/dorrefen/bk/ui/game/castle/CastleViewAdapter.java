package com.dorrefen.bk.ui.game.castle;

import mvp.MvpView;

/**
 * Adapter whose callbacks do nothing by default; subclasses override onCastleUpdate to react to a
 * bound view.
 */
public class CastleViewAdapter implements TopHabitatPresenter {

    public void onCastleUpdate(TopHabitatView v) {

    }

    @Override
    public void attachObserver(MvpView v) {
        // The cast throws ClassCastException unless the bound view is a TopHabitatView.
        onCastleUpdate((TopHabitatView) v);
    }

    @Override
    public void onDestroyView() {

    }
}
