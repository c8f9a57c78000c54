package com.dorrefen.bk.ui.game.castle;

import mvp.MvpView;

/**
 * Adapter whose callbacks do nothing by default; subclasses override onCastleUpdate to react to a
 * bound view.
 */
public class CastleViewAdapter implements CastleFragment2 {

    public void onCastleUpdate(CastleUpdate v) {

    }

    @Override
    public void onBind(MvpView v) {
        // The cast throws ClassCastException unless the bound view is a CastleUpdate.
        onCastleUpdate((CastleUpdate) v);
    }

    @Override
    public void onDestroyView() {

    }
}
